package net.sydalor.sdk.ntvadtype;

/**
 * Base type of the views an ad is built into.
 */
public interface NtvBaseInterface {
}
