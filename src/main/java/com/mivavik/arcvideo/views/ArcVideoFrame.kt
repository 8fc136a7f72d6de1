package com.mivavik.arcvideo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view the player shows its video in: ArcMediaPlayer puts its player view inside.
 */
class ArcVideoFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
