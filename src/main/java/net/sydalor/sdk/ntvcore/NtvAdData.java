package net.sydalor.sdk.ntvcore;

/**
 * The data of one Nativo ad, handed to the section adapter's callbacks.
 */
public class NtvAdData {

    /**
     * The layout templates an ad can be shown with.
     */
    public enum NtvAdTemplateType {
        NATIVE,
        VIDEO,
        STANDARD_DISPLAY,
        STORY
    }
}
