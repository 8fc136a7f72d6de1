package com.alvefen.news.events;

/**
 * Asks the autoplay banners to close; the sender title names the story whose banner posted it.
 */
public class CloseAutoplayBannersEvent {
    /**
     * Null unless setSenderTitle is called before posting.
     */
    private String senderTitle;

    public String getSenderTitle() {
        return senderTitle;
    }

    public void setSenderTitle(String senderTitle) {
        this.senderTitle = senderTitle;
    }
}
