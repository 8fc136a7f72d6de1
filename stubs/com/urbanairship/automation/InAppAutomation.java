/*
 * Stand-in for Urban Airship's com.urbanairship.automation.InAppAutomation (in-app messages), which
 * no registry serves. The paused flag is kept in memory; no message is shown.
 */
package com.urbanairship.automation;

public class InAppAutomation {

    private static final InAppAutomation shared = new InAppAutomation();

    private boolean paused;

    public static InAppAutomation shared() {
        return shared;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
