package com.alvefen.news.events;

/**
 * Tells whether the persistent video player should show.
 */
public class ChangePVPStateEvent {
    private boolean showPVP;

    /**
     * False asks the player to hide, and the value is fixed once posted.
     */
    public ChangePVPStateEvent(boolean showPVP) {
        this.showPVP = showPVP;
    }

    public boolean isShowPVP() {
        return showPVP;
    }
}
