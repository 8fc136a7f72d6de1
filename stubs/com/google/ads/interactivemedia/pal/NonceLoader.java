/*
 * Stand-in for Google IMA PAL's NonceLoader (com.google.ads.interactivemedia.pal), which no registry
 * serves. Ad services are not rebuilt here: no nonce can be made, so every load fails, and the
 * caller's failure path runs (VideoManager then plays the URL without a nonce).
 */
package com.google.ads.interactivemedia.pal;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class NonceLoader {

    public NonceLoader(Context context, ConsentSettings consentSettings) {
    }

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        return Tasks.forException(new UnsupportedOperationException("PAL is not available"));
    }
}
