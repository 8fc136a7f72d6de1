package com.alvefen.news.events;

/**
 * Pauses (0) or resumes (1) the web views of a story; nativoAd tells the story is a sponsored one.
 */
public class ControlWebviewEvent {
    /**
     * Defaults to 0, so an event posted without setControlAction pauses the web views.
     */
    private int controlAction;
    private boolean nativoAd;

    public int getControlAction() {
        return controlAction;
    }

    public void setControlAction(int controlAction) {
        this.controlAction = controlAction;
    }

    public boolean isNativoAd() {
        return nativoAd;
    }

    public void setNativoAd(boolean nativoAd) {
        this.nativoAd = nativoAd;
    }
}
