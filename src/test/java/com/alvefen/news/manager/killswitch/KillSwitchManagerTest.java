/*
 * Checks the kill switch against a configuration loaded from the local content server. With no
 * upgrade required, checkKillSwitch posts CloseSplashScreenEvent, counted by this test's own
 * subscriber; with a newer forced build put into the singleton it shows the upgrade dialog without
 * a negative button and the count stays the same. The test registers itself on the default
 * EventBus and unregisters in finally so later tests do not deliver to it.
 */
package com.alvefen.news.manager.killswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.alvefen.news.events.CloseSplashScreenEvent;
import com.alvefen.news.network.entity.config.KillSwitchModel;
import com.alvefen.news.network.service.MappingManagerTest;
import com.google.gson.Gson;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KillSwitchManagerTest {

    /**
     * Number of CloseSplashScreenEvent deliveries received while this test is registered.
     */
    private int closed;

    @Subscribe
    public void onEvent(CloseSplashScreenEvent event) {
        closed++;
    }

    @Test
    public void upgradeDialogOrClosingTheSplash() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        EventBus.getDefault().register(this);
        try {
            MappingManagerTest.loadConfiguration();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // the served configuration asks for no upgrade: the splash closes
            KillSwitchManager.getInstance().checkKillSwitch(activity);
            assertEquals(1, closed);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // a newer build than 3460: the upgrade dialog, and the splash stays
            Field model = KillSwitchManager.class.getDeclaredField("killSwitchModel");
            model.setAccessible(true);
            model.set(KillSwitchManager.getInstance(), new Gson().fromJson(
                    "{\"android\": {\"buildNumber\": \"3461\", \"forceUpgrade\": true, \"forcedMessageTitle\": \"Update\"}}",
                    KillSwitchModel.class));
            KillSwitchManager.getInstance().checkKillSwitch(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // forced: no "No, Thanks" button
            assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            // Still 1: showing the dialog does not post another close event.
            assertEquals(1, closed);
        } finally {
            EventBus.getDefault().unregister(this);
            server.stop();
        }
    }
}
