/*
 * Subclasses MediaRouteActionProvider with no overrides, so it behaves exactly like the base
 * provider.
 */
package com.mivavik.arcvideo.cast

import android.content.Context
import androidx.mediarouter.app.MediaRouteActionProvider

class ArcMediaRouteActionProvider(
    context: Context
) : MediaRouteActionProvider(context) {
}
