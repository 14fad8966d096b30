/*
 * Checks a Play purchase's signed JSON against its signature with a stored public key and logs
 * whether the purchase verified.
 */
package com.dravelor.paylib.verify;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.IOException;

public class VerifyUtil {
    private static final String TAG = "VerifyUtil";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "google api key";
    /**
     * Returns nothing; the result is only logged, so callers that need the answer must call
     * verifyValidSignature themselves.
     */
    public void paySuccessverify(Purchase item){

        if (!verifyValidSignature(item.getOriginalJson(), item.getSignature())) {
            Log.i(TAG, "Got a purchase: " + item + "; but signature is bad. Skipping...");
            return;
        }
        Log.d(TAG, "Got a verified purchase: " + item);
    }
    /**
     * Throws a RuntimeException while the key constant still contains the placeholder marker.
     * Returns false when the check throws IOException, otherwise the check's own answer.
     */
    public  boolean verifyValidSignature(String signedData, String signature) {
        // Fails fast while the public key is still the template value
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
