package com.alvefen.news.ui.helper;

/**
 * Lets a list adapter ask its screen for the follow-the-lead (FTL) feedback: the popup that says
 * a tag was followed or unfollowed, and the dialog asking to enable notifications first.
 */
public interface FTLModalCallback {

    /**
     * Shows the popup for the tag's display name; added tells a follow from an unfollow.
     */
    void showPopupModalCallback(String tag, boolean added);

    /**
     * Shows the dialog that asks the user to turn notifications on before following.
     */
    void showDialogModal();
}
