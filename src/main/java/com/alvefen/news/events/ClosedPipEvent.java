package com.alvefen.news.events;

/**
 * Posted when the picture-in-picture player closes. The video list is rebuilt unless the poster
 * turns refreshVideoList off.
 */
public class ClosedPipEvent {
    /**
     * Starts true. To keep the list, call setRefreshVideoList(false) before posting.
     */
    private boolean refreshVideoList = true;

    public boolean isRefreshVideoList() {
        return refreshVideoList;
    }

    public void setRefreshVideoList(boolean refreshVideoList) {
        this.refreshVideoList = refreshVideoList;
    }
}
