/*
 * Derives the session's RC4 cipher pair from a pre-master secret and two Base64 randoms, and
 * handles the RSA side. reversePublicKey rebuilds a server public key from a length-prefixed blob,
 * and encryptRsa encrypts with that key using PKCS#1 padding. Key derivation runs two expansion
 * loops of SHA-256 followed by MD5. The first fills a 48-byte master secret, the second turns it
 * into 288 bytes of key material, and two 128-byte RC4 keys are cut from that material.
 */
package com.sybenex.android.mop.cligate.util;

import android.util.Base64;

import com.sybenex.android.mop.cligate.secure.RC4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Security용 Utility 클래스. 암호화나 인증과 관련한 함수 모음
 */

public class SecurityUtils {


    /**
     * RC4 Key 쌍을 만드는 함수.
     *
     * @param clientRandom
     * @param serverRandom
     * @param preMasterBytes
     * @return RC4 Key Pair. [client RC4, server RC4]
     */
    public static RC4[] createRc4EncryptKey(String clientRandom, String serverRandom, byte[] preMasterBytes) {
        if (serverRandom == null) {
            throw new IllegalArgumentException("serverRand");
        }

        if (clientRandom == null) {
            throw new IllegalArgumentException("clientRand");
        }

        if (preMasterBytes == null) {
            throw new IllegalArgumentException("preMasterBytes");
        }

        byte[] masterBytes = new byte[48];

        // Both randoms are Base64 text without line wrapping; their decoded bytes, not the text,
        // go into the hashes.
        byte[] serverRandomBytes = Base64.decode(serverRandom.getBytes(), Base64.NO_WRAP);
        byte[] clientRandomBytes = Base64.decode(clientRandom.getBytes(), Base64.NO_WRAP);

        MessageDigest sha256fer = null;
        MessageDigest md5fer = null;
        try {
            sha256fer = MessageDigest.getInstance("SHA-256");
            md5fer = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        int i = 0;
        int masterBytesOffset = 0;
        do {
            // Each round hashes a prefix, then the pre-master, the client random and the server
            // random. The array is sized so the prefix fits exactly, because i + 1 equals the
            // prefix length while i stays below 26.
            byte[] salt = new byte[(preMasterBytes.length + serverRandomBytes.length + clientRandomBytes.length) + i + 1];
            // 반복 횟수에 따라 같은 값의 접두 바이트를 채운다.
            int prefixLength = i % 26 + 1;
            // Round i uses i % 26 + 1 prefix bytes, each holding that length plus 65: round 0
            // writes one byte of 66, and round 2 writes three bytes of 68.
            for (int j = 0; j < prefixLength; j++) {
                salt[j] = (byte) (prefixLength + 65);
            }
            int offset = prefixLength;
            System.arraycopy(preMasterBytes, 0, salt, offset, preMasterBytes.length);
            offset += preMasterBytes.length;
            System.arraycopy(clientRandomBytes, 0, salt, offset, clientRandomBytes.length);
            offset += clientRandomBytes.length;
            System.arraycopy(serverRandomBytes, 0, salt, offset, serverRandomBytes.length);

            byte inst[] = sha256fer.digest(salt);

            byte[] buf = new byte[preMasterBytes.length + inst.length];
            System.arraycopy(preMasterBytes, 0, buf, 0, preMasterBytes.length);
            System.arraycopy(inst, 0, buf, preMasterBytes.length, inst.length);

            // The MD5 of the pre-master plus the SHA-256 digest yields 16 bytes per round, so the
            // 48-byte master takes exactly three rounds (i = 0, 1, 2).
            byte[] md5Buf = md5fer.digest(buf);

            int to = md5Buf.length * i;
            // The last chunk is cut to what still fits. Here 48 is a multiple of 16, so every
            // round copies a full 16 bytes at offset 16 * i.
            int toLen = masterBytesOffset + md5Buf.length >= masterBytes.length ? masterBytes.length - masterBytesOffset : md5Buf.length;
            System.arraycopy(md5Buf, 0, masterBytes, to, toLen);
            masterBytesOffset += toLen;
            i++;
        } while (masterBytesOffset != masterBytes.length);

        int keyLength = 288;
        byte keyBytes[] = new byte[keyLength];
        i = 0;
        int keyOffset = 0;
        do {
            // Key rounds mirror the master rounds, but they hash the master secret and put the
            // server random before the client random.
            byte[] key = new byte[masterBytes.length + clientRandomBytes.length + serverRandomBytes.length + i + 1];

            int prefixLength = i % 26 + 1;
            for (int j = 0; j < prefixLength; j++) {
                key[j] = (byte) (prefixLength + 65);
            }

            int offset = prefixLength;
            System.arraycopy(masterBytes, 0, key, offset, masterBytes.length);
            offset += masterBytes.length;
            System.arraycopy(serverRandomBytes, 0, key, offset, serverRandomBytes.length);
            offset += serverRandomBytes.length;
            System.arraycopy(clientRandomBytes, 0, key, offset, clientRandomBytes.length);

            // reset clears any leftover digest state before the digest is reused.
            sha256fer.reset();
            byte inst[] = sha256fer.digest(key);

            byte[] buf = new byte[masterBytes.length + inst.length];
            System.arraycopy(masterBytes, 0, buf, 0, masterBytes.length);
            System.arraycopy(inst, 0, buf, masterBytes.length, inst.length);

            md5fer.reset();
            byte[] md5Buf = md5fer.digest(buf);

            // 288 bytes at 16 per round take 18 rounds with prefixes of 1 to 18 bytes, so the
            // modulo 26 never wraps in this loop.
            int to = md5Buf.length * i;
            int toLen = keyOffset + md5Buf.length < keyBytes.length ? md5Buf.length : keyBytes.length - keyOffset;

            System.arraycopy(md5Buf, 0, keyBytes, to, toLen);

            keyOffset += toLen;
            i++;

        } while (keyOffset != keyBytes.length);

        // The client key is bytes 32 to 159 of the key material, and the server key is bytes 160
        // to 287.
        byte[] clientKey = new byte[128];
        System.arraycopy(keyBytes, 32, clientKey, 0, clientKey.length);

        int lastOffset = 32 + clientKey.length;
        byte[] serverKey = new byte[128];
        System.arraycopy(keyBytes, lastOffset, serverKey, 0, serverKey.length);

        // Index 0 holds the client cipher and index 1 the server cipher.
        RC4[] rc4 = new RC4[2];
        RC4 clientRC4 = new RC4(clientKey);
        RC4 serverRC4 = new RC4(serverKey);
        rc4[0] = clientRC4;
        rc4[1] = serverRC4;

        return rc4;

    }

    /**
     * RSA 공개키로 암호화를 하는 함수.
     *
     * @param key
     * @param data
     * @return
     */
    public static byte[] encryptRsa(PublicKey key, byte[] data) {
        byte[] encryptData = null;
        try {
            // Any failure, such as an invalid key or data too long for the modulus, is printed,
            // and null is returned instead of an exception.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptData = cipher.doFinal(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptData;
    }

    /**
     * 서버가 전달한 공개키를 RSA용 공개키로 변환하는 함수.
     *
     * @param key - base64로 인코딩된 데이타
     * @return RSA 공개키
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey reversePublicKey(String key) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] base64Blob = Base64.decode(key, Base64.NO_WRAP);
        ByteArrayInputStream bio = null;
        DataInputStream bin = null;

        bio = new ByteArrayInputStream(base64Blob);
        bin = new DataInputStream(bio);

        // read len of exponent
        byte[] expIntData = new byte[4];
        // The blob holds a 4-byte exponent length, the exponent, a 4-byte modulus length and then
        // the modulus; ByteUtils.getUnsignedInt32 decodes each length.
        bin.read(expIntData);
        int expDataLen = ByteUtils.getUnsignedInt32(expIntData);

        // read exponent data
        byte[] expData = new byte[expDataLen];
        bin.read(expData);

        // read len of modulus
        byte[] modIntData = new byte[4];
        bin.read(modIntData);
        int modDataLen = ByteUtils.getUnsignedInt32(modIntData);

        // read modulus data
        byte[] modData = new byte[modDataLen];
        bin.read(modData);

        KeyFactory fac = KeyFactory.getInstance("RSA");
        // Both numbers pass through ByteUtils.swap and are then read as positive magnitudes;
        // signum 1 stops a set top bit from making them negative.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, ByteUtils.swap(modData)), new BigInteger(1, ByteUtils.swap(expData)));
        PublicKey pub = fac.generatePublic(spec);

        return pub;
    }


}
