/*
 * Checks that purchase data was signed with the private key matching a given public key. The
 * Base64 X.509 key is decoded into an RSA PublicKey, then the Base64 signature is checked against
 * the data's bytes with SHA1withRSA. A key that cannot be decoded or parsed throws IOException.
 * Empty data, an empty signature, or a signature that fails to decode or verify gives false.
 */
package com.dravelor.paylib.verify;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * 校验购买数据的签名
     * @param base64PublicKey Base64 编码的 X.509 RSA 公钥
     * @throws IOException 公钥无法解码
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid public key: " + e, e);
        }
        // This check comes only after the key is parsed, so a bad key throws IOException even when
        // the data or the signature is empty.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }
}
