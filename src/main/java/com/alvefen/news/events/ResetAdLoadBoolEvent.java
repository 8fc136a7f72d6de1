/*
 * Declares nothing inside, so it signals purely through its class.
 */
package com.alvefen.news.events;

public class ResetAdLoadBoolEvent {
}
