/*
 * Checks how MoshiController reads model and library types from JSON strings: defaults in empty
 * objects, explicit nulls, ISO dates and JSONObject, plus one resource lookup.
 */
package com.mivavik.arcvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.alvefen.news.R;
import com.mivavik.arcvideo.model.Planning;
import com.mivavik.arcvideo.model.VideoVO;
import com.mivavik.arcvideo.util.MoshiController;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoshiControllerTest {

    @Test
    public void readsModelsThroughTheirGeneratedAdapters() throws Exception {
        Planning planning = MoshiController.INSTANCE.fromJson("{\"scheduling\":{}}", Planning.class);
        // An empty scheduling object gets the default text for its unknown field, while a missing
        // scheduling stays null.
        assertEquals("Fill in details later", planning.getScheduling().getUnknown());
        assertNull(MoshiController.INSTANCE.fromJson("{}", Planning.class).getScheduling());
        // a video's flags sent as null stay null
        VideoVO video = MoshiController.INSTANCE.fromJson("{\"dummy\":null,\"hideInPlaylist\":null}", VideoVO.class);
        assertNull(video.getDummy());

        Date date = MoshiController.INSTANCE.fromJson("\"2021-03-04T05:06:07Z\"", Date.class);
        // The UTC timestamp becomes its epoch milliseconds, and a JSON null yields null.
        assertEquals(1614834367000L, date.getTime());
        assertNull(MoshiController.INSTANCE.fromJson("null", Date.class));

        JSONObject object = MoshiController.INSTANCE.fromJson("{\"a\":1}", JSONObject.class);
        assertEquals(1, object.getInt("a"));
        // A JSON array read as a JSONObject yields null instead of throwing.
        assertNull(MoshiController.INSTANCE.fromJson("[1]", JSONObject.class));

        Context context = RuntimeEnvironment.getApplication();
        // The app's string resources reach this test through Robolectric.
        assertEquals("Local News", context.getString(R.string.app_name));
    }
}
