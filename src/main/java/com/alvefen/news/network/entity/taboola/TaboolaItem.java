package com.alvefen.news.network.entity.taboola;

/**
 * One recommendation of a TaboolaResult; no field of it is read in the app.
 */
public class TaboolaItem {
}
