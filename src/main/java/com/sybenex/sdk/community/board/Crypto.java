package com.sybenex.sdk.community.board;

import android.util.Base64;

import com.sybenex.sdk.community.utils.CLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The board's handshakes with its servers: RSA (PKCS#1) with the servers' public keys (base64
 * X.509), AES with a key the server hands over. Text travels as base64; a failure gives null.
 */
public class Crypto {
    private static final String TAG = Crypto.class.getSimpleName();
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/ECB/PKCS5Padding";

    public static PublicKey publicKey(String base64Key) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.NO_WRAP)));
        } catch (Exception e) {
            CLog.e(TAG, e);
            return null;
        }
    }

    /** The text encrypted for the key's owner, as base64. */
    public static String encryptRSA(String text, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            CLog.e(TAG, e);
            return null;
        }
    }

    /** Data the server encrypted with its private key, read with its public key (X.509 bytes). */
    public static byte[] decryptRSA(byte[] data, byte[] publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            CLog.e(TAG, e);
            return null;
        }
    }

    /** Base64 AES cipher text read with the key (its UTF-8 bytes). */
    public static String decryptAES(String base64Text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(base64Text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CLog.e(TAG, e);
            return null;
        }
    }
}
