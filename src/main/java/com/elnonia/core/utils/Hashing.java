package com.elnonia.core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of strings, e.g. Hashing.MD5.hash("abc"). The text is encoded as UTF-8.
 */
public class Hashing {
    public static final Hashing MD5 = new Hashing("MD5");

    private final String mAlgorithm;

    private Hashing(String algorithm) {
        mAlgorithm = algorithm;
    }

    public byte[] hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(mAlgorithm);
            return digest.digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
