package com.mivavik.arcvideo.util

/** Represents the failure case */
data class Failure<out L>(val l: L) : Either<L, Nothing>()
