/*
 * Serves Methode feeds that lack the channel object or its items, from a temporary directory on a
 * port-0 ContentServer, and checks that getStories ends each one in an error. It then checks the
 * mapper's video and image calls with null input, and that newInstance returns a MethodeAPIMapper.
 */
package com.alvefen.news.network.service.methode;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.service.MappingManagerConfig;
import com.alvefen.news.network.service.RestManagerConfig;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MethodeAPIMapperTest {

    @Test
    public void missingChannelOrItemsAndOtherCalls() throws Exception {
        Path data = Files.createTempDirectory("methode");
        // An empty object, with no channel key.
        Files.write(data.resolve("nochannel.json"), "{}".getBytes());
        // A channel that has no items key.
        Files.write(data.resolve("noitems.json"), "{\"channel\": {}}".getBytes());
        ContentServer server = ContentServer.start(0, data.toFile());
        try {
            DataSourceModel.DataSource ds = new DataSourceModel().new DataSource();
            // Only the source name is set on the data source.
            ds.setSource("lakana");
            MethodeAPIMapper mapper = new MethodeAPIMapper();
            for (String path : new String[]{"/nochannel.json", "/noitems.json"}) {
                RestManagerConfig config = RestManagerConfig.getInstance().setEndpoint(server.baseUrl() + "/")
                        .setPath(path).setQueryMap(new HashMap<>());
                // materialize followed by first reads the error as the first notification instead
                // of letting it throw.
                assertTrue(path, mapper.getStories(ds, "menu", config).materialize().toBlocking().first().isOnError());
            }
            // only stories are fetched, and newInstance gives a Methode mapper
            assertNull(mapper.getVideos(null));
            assertNull(mapper.getImages(null));
            assertTrue(mapper.newInstance(new MappingManagerConfig()) instanceof MethodeAPIMapper);
        } finally {
            server.stop();
        }
    }
}
