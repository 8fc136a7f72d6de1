/*
 * Declares a two-sided result base and renders failures as text; reading a ResponseBody consumes
 * it.
 */
package com.mivavik.arcvideo.util

import okhttp3.ResponseBody

sealed class Either<out L, out R>

fun handleFailure(failure: Any?): String {
    return when (failure){
        is ResponseBody -> failure.string()
        is Exception -> failure.localizedMessage ?: failure.toString()
        else -> failure.toString()
    }
}
