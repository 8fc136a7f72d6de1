/*
 * Holds one selection value as an untyped Object.
 */
package com.alvefen.news.network.entity.core;

public class Action {

    Object selection;
}
