package net.sydalor.sdk;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import net.sydalor.sdk.ntvconstant.NativoAdType;
import net.sydalor.sdk.ntvcore.NtvSectionAdapter;

import java.util.Map;

/**
 * Entry point of the Nativo ad SDK. No ad service is reached here, so no section has an ad: every
 * index is AD_TYPE_NONE and no ad is ever placed.
 */
public class NativoSDK {

    private NativoSDK() {
    }

    /**
     * The kind of ad waiting at this index of the section's list.
     */
    public static NativoAdType getAdTypeForIndex(String sectionUrl, ViewGroup container, int index) {
        return NativoAdType.AD_TYPE_NONE;
    }

    /**
     * Fills view with the ad for this index of the section. Returns whether an ad was placed; the
     * caller hides the row when it was not.
     */
    public static boolean placeAdInView(View view, ViewGroup container, String sectionUrl, int index,
                                        NtvSectionAdapter adapter, Map<String, String> options) {
        return false;
    }

    /**
     * Placed ads would be re-laid out for the new orientation; with none placed there is nothing
     * to do.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
    }
}
