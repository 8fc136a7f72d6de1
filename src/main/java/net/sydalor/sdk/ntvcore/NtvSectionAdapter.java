package net.sydalor.sdk.ntvcore;

import android.view.View;

import net.sydalor.sdk.ntvadtype.NtvBaseInterface;

/**
 * Implemented by the app's list adapter of a section: the SDK tells it about ads it receives,
 * builds or fails to get, and about clicks on them.
 */
public interface NtvSectionAdapter {

    void hasbuiltView(View view, NtvBaseInterface ntvBaseInterface, NtvAdData ntvAdData);

    void needsDisplayLandingPage(String landingPageUrl, int adIndex);

    void needsDisplayClickOutURL(String clickOutUrl, String result);

    void onReceiveAd(String adUrl, NtvAdData ntvAdData, Integer adIndex);

    void onFail(String adUrl, Integer errorCode);

    Class<?> registerLayoutClassForIndex(int index, NtvAdData.NtvAdTemplateType templateType);
}
