package com.mivavik.arcvideo.model;

/**
 * The ad settings of a live video (VideoVO.adConfig). No member of it is read.
 */
public class AdConfig {
}
