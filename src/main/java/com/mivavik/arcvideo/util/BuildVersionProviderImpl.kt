/*
 * Reads SDK level, model and manufacturer straight from android.os.Build on each call.
 */
package com.mivavik.arcvideo.util

import android.os.Build

class BuildVersionProviderImpl: BuildVersionProvider {
    override fun sdkInt() = Build.VERSION.SDK_INT
    override fun model() = Build.MODEL
    override fun manufacturer() = Build.MANUFACTURER
}
