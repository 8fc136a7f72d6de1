package com.alvefen.news.events;

/**
 * Carries the request code of a permission that was granted.
 */
public class PermissionGrantedEvent {
    /**
     * Public and non-final; holds the code as an int, not a permission name.
     */
    public int permissionGranted;

    public PermissionGrantedEvent(int permissionGranted) {
        this.permissionGranted = permissionGranted;
    }
}
