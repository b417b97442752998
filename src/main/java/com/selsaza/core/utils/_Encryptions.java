/*
 * Computes digests or symmetric ciphertexts of UTF-8 text and returns them as lowercase hex. Any
 * failure, including null input, is rethrown as IllegalStateException.
 */
package com.selsaza.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与对称加密，结果为小写十六进制
 */
public final class _Encryptions {
    public enum Digest {
        MD5("MD5");

        final String algorithm;

        Digest(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    public enum Symmetry {
        AES_ECB_PKCS5("AES", "AES/ECB/PKCS5Padding");

        final String algorithm;
        final String transformation;

        Symmetry(String algorithm, String transformation) {
            this.algorithm = algorithm;
            this.transformation = transformation;
        }
    }

    private _Encryptions() {
    }

    public static String encodeHex(Digest digest, String data) {
        try {
            // MD5 yields 16 bytes, so the result is 32 hex characters.
            return hex(MessageDigest.getInstance(digest.algorithm).digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeHex(Symmetry symmetry, String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance(symmetry.transformation);
            // The key's UTF-8 bytes must be 16, 24 or 32 long for AES, or init fails.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), symmetry.algorithm));
            // PKCS5 padding rounds output up to whole 16-byte blocks: 5 input bytes give 16 and 16
            // give 32, which is 32 or 64 hex characters.
            return hex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Format treats a Byte as unsigned for hex, so -1 prints as ff and every byte takes two
        // digits.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
