package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encryption of values the servers must be able to read back (the user key sent as uid). */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * AES/CBC/PKCS5Padding of the UTF-8 text with the server's key and IV, as URL-safe Base64
     * without padding or line breaks, so that it may stand in a query string as it is.
     */
    public static String AesEncryptWithCryptoInfo(String plainText, CryptoInfo cryptoInfo) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cryptoInfo.getKey(), "AES"), new IvParameterSpec(cryptoInfo.getIv()));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException("AES encryption failed", e);
        }
    }
}
