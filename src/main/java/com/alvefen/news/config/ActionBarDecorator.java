package com.alvefen.news.config;

import android.content.Context;
import android.view.View;

/**
 * The app's action bar decorator: everything is bound by BaseActionBarDecorator.
 */
public class ActionBarDecorator extends BaseActionBarDecorator {

    /**
     * The super constructor does the binding; the factory builds one per content view.
     */
    public ActionBarDecorator(Context context, View actionBar) {
        super(context, actionBar);
    }
}
