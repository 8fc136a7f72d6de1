package com.alvefen.news.config;

import android.content.Context;
import android.view.View;

/**
 * Hands out the action bar decorator of a content view. The decorator is kept per content view,
 * so asking again (each onResume, onDestroy) does not bind the buttons and start the live icon
 * animation again.
 */
public class ActionBarDecoratorFactory {

    private static View decoratedView;
    private static ActionBarDecoratorIfc decorator;

    private ActionBarDecoratorFactory() {
    }

    public static synchronized ActionBarDecoratorIfc getDecorator(Context context, View contentRoot) {
        // Views are compared by identity, and only the last view's decorator is kept, so returning
        // to an earlier view builds a new one.
        if (decorator == null || decoratedView != contentRoot) {
            decorator = new ActionBarDecorator(context, contentRoot);
            decoratedView = contentRoot;
        }
        return decorator;
    }
}
