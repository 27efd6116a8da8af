/*
 * Encrypts and decrypts strings with AES-CBC plus an HMAC-SHA256 tag, using keys derived by
 * PBKDF2. getKeys derives a pair once per selector and caches it in sKeys. encryptString and
 * decryptString wrap encrypt and decrypt and turn any GeneralSecurityException into a null result.
 * encrypt draws a new random IV on every call, so the same text gives a different output each
 * time, and decrypt checks the tag before it attempts any decryption.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 CBC encryption with an HMAC-SHA256 over iv + ciphertext (encrypt-then-MAC), for the
 * incognito bar. Keyboards share their keys: the key selector picks one of the key pairs that
 * every copy of the keyboard derives the same way (PBKDF2 from the selector), so a text
 * encrypted on one device decrypts on another. The text form is "iv:mac:ciphertext" in Base64.
 */
public class AesCbcWithIntegrity {
    private static final String TAG = AesCbcWithIntegrity.class.getSimpleName();

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    /**
     * Together 384 bits of PBKDF2 output: 16 bytes for the AES key followed by 32 bytes for the
     * HMAC key.
     */
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    /**
     * The AES block size; CBC needs an IV of exactly this length.
     */
    private static final int IV_LENGTH_BYTES = 16;
    /**
     * Part of the derivation, like the salt and the password pattern: changing any of them gives
     * new keys, and texts made with the old keys then fail the MAC check.
     */
    private static final int PBE_ITERATION_COUNT = 1000;
    private static final byte[] KEY_SALT = "redraw-keyboard-incognito".getBytes(StandardCharsets.UTF_8);
    /**
     * NO_WRAP leaves no line breaks inside the encoded parts, so the colon-joined text stays on
     * one line.
     */
    private static final int BASE64_FLAGS = Base64.NO_WRAP;

    /**
     * Derived pairs by selector; it is touched only inside the synchronized getKeys and is never
     * cleared.
     */
    private static final Map<Integer, SecretKeys> sKeys = new HashMap<>();
    /**
     * One shared generator for all IVs.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * The key used for confidentiality (AES) and the key used for integrity (HMAC).
     */
    public static class SecretKeys {
        private final SecretKey mConfidentialityKey;
        private final SecretKey mIntegrityKey;

        public SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            mConfidentialityKey = confidentialityKey;
            mIntegrityKey = integrityKey;
        }

        public SecretKey getConfidentialityKey() {
            return mConfidentialityKey;
        }

        public SecretKey getIntegrityKey() {
            return mIntegrityKey;
        }
    }

    /**
     * Derives both keys from a password and salt with PBKDF2: the first 128 bits are the AES key,
     * the next 256 bits the HMAC key.
     */
    public static SecretKeys generateKeyFromPassword(String password, byte[] salt)
            throws GeneralSecurityException {
        // Asks PBKDF2 for all 384 bits at once, so both keys come from a single derivation.
        final KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt,
                PBE_ITERATION_COUNT, AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
        final byte[] keyBytes = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(keySpec).getEncoded();
        // Bytes 0 to 15 become the AES key and bytes 16 to 47 the HMAC key.
        final byte[] confidentialityKeyBytes = Arrays.copyOfRange(keyBytes, 0, AES_KEY_LENGTH_BITS / 8);
        final byte[] integrityKeyBytes = Arrays.copyOfRange(keyBytes, AES_KEY_LENGTH_BITS / 8,
                (AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS) / 8);
        return new SecretKeys(new SecretKeySpec(confidentialityKeyBytes, CIPHER),
                new SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM));
    }

    /**
     * The shared key pair for a key selector.
     */
    public static synchronized SecretKeys getKeys(int keySelector) throws GeneralSecurityException {
        // PBKDF2 with 1000 iterations is the slow step, so it runs once per selector per process
        // and later calls are map lookups.
        SecretKeys keys = sKeys.get(keySelector);
        if (keys == null) {
            // The password is built from the selector alone, so a given selector yields the same
            // keys on every device.
            keys = generateKeyFromPassword("redraw-key-" + keySelector, KEY_SALT);
            sKeys.put(keySelector, keys);
        }
        return keys;
    }

    public static String encrypt(String plaintext, SecretKeys keys) throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LENGTH_BYTES];
        // A new random IV per call, so encrypting the same text twice gives different outputs.
        sRandom.nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keys.getConfidentialityKey(), new IvParameterSpec(iv));
        final byte[] cipherText = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // The tag covers the IV and then the ciphertext, in that order; decrypt recomputes it the
        // same way through generateMac.
        final byte[] mac = generateMac(iv, cipherText, keys.getIntegrityKey());
        // A 16-byte IV encodes to 24 Base64 characters and a 32-byte tag to 44, followed by the
        // ciphertext, all joined by colons.
        return Base64.encodeToString(iv, BASE64_FLAGS) + ":" + Base64.encodeToString(mac, BASE64_FLAGS)
                + ":" + Base64.encodeToString(cipherText, BASE64_FLAGS);
    }

    /**
     * Throws GeneralSecurityException when the text is not in "iv:mac:ciphertext" form or its MAC
     * does not match (tampered, or made with other keys).
     */
    public static String decrypt(String ivMacCipherText, SecretKeys keys) throws GeneralSecurityException {
        // Surrounding whitespace is trimmed first; anything that does not split into exactly three
        // parts is rejected.
        final String[] parts = ivMacCipherText.trim().split(":");
        if (parts.length != 3) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        final byte[] iv, mac, cipherText;
        try {
            // Base64.decode throws IllegalArgumentException on bad input; it is rewrapped so that
            // callers only ever see GeneralSecurityException.
            iv = Base64.decode(parts[0], BASE64_FLAGS);
            mac = Base64.decode(parts[1], BASE64_FLAGS);
            cipherText = Base64.decode(parts[2], BASE64_FLAGS);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not an encrypted text", e);
        }
        // The tag is checked before decryption, so a wrong key or altered text fails here with
        // "MAC mismatch" rather than with a padding error from the cipher.
        if (!MessageDigest.isEqual(mac, generateMac(iv, cipherText, keys.getIntegrityKey()))) {
            throw new GeneralSecurityException("MAC mismatch");
        }
        final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keys.getConfidentialityKey(), new IvParameterSpec(iv));
        // Decoded as UTF-8, matching the encoding used in encrypt.
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    /**
     * Encrypts with the shared keys of the selector. Returns null if encryption fails.
     */
    public static String encryptString(String plaintext, int keySelector) {
        try {
            return encrypt(plaintext, getKeys(keySelector));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encryptString", e);
            return null;
        }
    }

    /**
     * Decrypts a text made by encryptString with the same selector. Returns null if the text is
     * not such a text.
     */
    public static String decryptString(String ivMacCipherText, int keySelector) {
        try {
            return decrypt(ivMacCipherText, getKeys(keySelector));
        } catch (GeneralSecurityException e) {
            // Only the message is logged, at warning level, because ordinary text that was never
            // encrypted also takes this path.
            Log.w(TAG, "decryptString: " + e.getMessage());
            return null;
        }
    }

    private static byte[] generateMac(byte[] iv, byte[] cipherText, SecretKey integrityKey)
            throws GeneralSecurityException {
        final Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(integrityKey);
        // IV first and then the ciphertext, hashed as one HMAC input.
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
