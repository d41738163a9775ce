package com.norvafen.edit.montage.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/** Hex digests for the sign-in calls: the password token, the SMS service's CheckSum, the one-click check's signature. */
public final class CryptoUtil {
    /** The password token sent to the backend: the same MD5 hex as md5, so each login type of a user sends one token. */
    public static String encrypt(String pwd) {
        return md5(pwd);
    }

    public static String md5(String s) {
        return hex("MD5", s);
    }

    /** SHA1 of secret + nonce + curTime, as the SMS service checks it. */
    public static String getCheckSum(String secret, String nonce, String curTime) {
        return hex("SHA-1", secret + nonce + curTime);
    }

    /** MD5 of every key and value in key order, then the secret key. */
    public static String genSignature(String secretKey, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        return md5(sb.append(secretKey).toString());
    }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
