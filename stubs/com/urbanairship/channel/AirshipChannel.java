/*
 * Stand-in for Urban Airship's com.urbanairship.channel.AirshipChannel, which no registry serves.
 * The channel's tags are kept in memory; the channel is never registered, so it has no id.
 */
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;

public class AirshipChannel {

    private final Set<String> tags = new HashSet<>();

    public String getId() {
        return null;
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    synchronized void applyTagChanges(boolean clear, Set<String> toAdd, Set<String> toRemove) {
        if (clear) {
            tags.clear();
        }
        tags.removeAll(toRemove);
        tags.addAll(toAdd);
    }
}
