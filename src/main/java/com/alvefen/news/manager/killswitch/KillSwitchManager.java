/*
 * Decides at startup whether the installed build must be upgraded, using the kill switch model
 * read from ConfigurationManager once, when the single instance is first created. checkKillSwitch
 * either shows an upgrade dialog or posts CloseSplashScreenEvent to let startup continue.
 */
package com.alvefen.news.manager.killswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvefen.news.events.CloseSplashScreenEvent;
import com.alvefen.news.manager.navigation.NavigationManager;
import com.alvefen.news.network.entity.config.KillSwitchModel;
import com.alvefen.news.network.service.ConfigurationManager;

import org.greenrobot.eventbus.EventBus;

public class KillSwitchManager {

    private static KillSwitchManager killSwitchManager;

    private KillSwitchModel killSwitchModel;

    private KillSwitchManager() {
        this.killSwitchModel = ConfigurationManager.getInstance().getKillSwitchModel();
    }

    public static KillSwitchManager getInstance() {
        if (killSwitchManager == null) {
            killSwitchManager = new KillSwitchManager();
        }
        return killSwitchManager;
    }

    public void checkKillSwitch(Activity activity) {

        // An empty build number counts as 0, and any other non-numeric text makes Long.parseLong
        // throw. For example 3500 shows the dialog, while an empty value or 3460 closes the
        // splash.
        Long buildNumber = killSwitchModel.getAndroid().getBuildNumber().equals("") ? 0l : Long.parseLong(killSwitchModel.getAndroid().getBuildNumber());

        AlertDialog alertDialog = createKillSwitchDialog(activity);

        // 3460 is the version code of this build
        if (buildNumber > 3460L) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } else {
            EventBus.getDefault().post(new CloseSplashScreenEvent());
        }
    }

    private AlertDialog createKillSwitchDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Upgrade opens the app store listing; like any AlertDialog button it also dismisses the
        // dialog, but it posts no close event.
        builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationManager.getInstance().navigateToAppStore(activity);
            }
        });

        // The decline button exists only when the upgrade is not forced, and setCancelable(false)
        // blocks back-press dismissal, so under a forced upgrade Upgrade is the only way out of
        // the dialog.
        if (!killSwitchModel.getAndroid().getForceUpgrade()) {
            builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new CloseSplashScreenEvent());
                }
            });
        }

        builder.setMessage(killSwitchModel.getAndroid().getForcedMessageBody())
                .setTitle(killSwitchModel.getAndroid().getForcedMessageTitle())
                .setCancelable(false);

        return builder.create();
    }

}
