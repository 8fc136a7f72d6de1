package com.alvefen.news.network.entity.weather;

/**
 * The current weather, posted sticky whenever it is loaded so the tab bar redraws its weather
 * button.
 */
public class WeatherModel {
}
