/*
 * Result holder pairing an id and a session string with a list of items.
 */
package com.alvefen.news.network.entity.taboola;

import java.util.List;

public class TaboolaResult {

    public String id;
    public String session;
    public List<TaboolaItem> list;
}
