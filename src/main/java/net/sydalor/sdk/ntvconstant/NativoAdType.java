package net.sydalor.sdk.ntvconstant;

/**
 * The kinds of Nativo ad a list row can hold.
 */
public enum NativoAdType {
    AD_TYPE_STANDARD_DISPLAY,
    AD_TYPE_VIDEO,
    AD_TYPE_NATIVE,
    AD_TYPE_NONE
}
