/*
 * The single flag starts false, as every boolean field does, and changes only through its setter,
 * which the poster must call before posting.
 */
package com.alvefen.news.events;

/**
 * Asks the picture-in-picture activity to finish.
 */
public class KillActivityEvent {
    private boolean killAfterCreatingHomeActivity;

    public boolean isKillAfterCreatingHomeActivity() {
        return killAfterCreatingHomeActivity;
    }

    public void setKillAfterCreatingHomeActivity(boolean killAfterCreatingHomeActivity) {
        this.killAfterCreatingHomeActivity = killAfterCreatingHomeActivity;
    }
}
