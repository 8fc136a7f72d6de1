package com.mivavik.arcvideo.util

/** Represents the success case */
data class Success<out R>(val r: R) : Either<Nothing, R>()
