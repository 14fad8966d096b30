/*
 * Tests the purchase-signature check. VerifyUtil must reject an arbitrary signature.
 * Security.verifyPurchase, given a fresh RSA key pair and a SHA1withRSA signature made here, must
 * accept only that exact data with that exact signature.
 */
package com.dravelor.paylib.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

public class SecurityTest {
    private static final String DATA = "{\"productId\":\"2_0_gem_600\",\"purchaseToken\":\"t1\"}";

    @Test
    public void verifyUtilKeepsTheCheckInForce() {
        // Any signature that was not made over DATA with the matching private key must fail the
        // check.
        assertFalse(new VerifyUtil().verifyValidSignature(DATA, "c2lnbmF0dXJl"));
    }

    @Test
    public void onlyAValidSignatureOfTheDataPasses() throws Exception {
        // A new key pair is generated on every run, so the test depends on no stored key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(DATA.getBytes());
        byte[] signature = signer.sign();
        String goodSignature = Base64.encodeToString(signature, Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(publicKey, DATA, goodSignature));
        // Changing one character of the signed data makes the same signature fail.
        assertFalse(Security.verifyPurchase(publicKey, DATA.replace("t1", "t2"), goodSignature));
        // Flipping the lowest bit of the first signature byte must also make verification fail.
        signature[0] ^= 1;
        assertFalse(Security.verifyPurchase(publicKey, DATA, Base64.encodeToString(signature, Base64.DEFAULT)));
        // An empty signature gives false rather than an exception, because emptiness is checked
        // after the key has parsed.
        assertFalse(Security.verifyPurchase(publicKey, DATA, ""));
        // Text that does not parse as a Base64 X.509 key throws IOException instead of returning
        // false.
        assertThrows(IOException.class, () -> Security.verifyPurchase("not a key", DATA, goodSignature));
    }
}
