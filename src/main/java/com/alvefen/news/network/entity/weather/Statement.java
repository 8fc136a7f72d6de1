package com.alvefen.news.network.entity.weather;

/**
 * Empty class; Gson gives it no fields when it deserializes one.
 */
public class Statement {
}
