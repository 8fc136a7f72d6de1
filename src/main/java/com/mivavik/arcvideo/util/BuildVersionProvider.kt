/*
 * Exposes the device SDK level, model and manufacturer behind an interface.
 */
package com.mivavik.arcvideo.util

/**
 * Build information provider
 */
interface BuildVersionProvider {
    fun sdkInt(): Int
    fun model(): String
    fun manufacturer(): String
}
