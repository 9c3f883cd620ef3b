package com.galdalix.common.crypto;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.ByteCodec;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * <pre>
 * TripleDES cipher keyed from a passphrase followed by fixed key material.
 * </pre>
 */

public class TripleDesCipher {

  /**
   * Key material appended to the passphrase.
   */

  public static final String keyMaterial = "OIINV9lNNrsb4h2lUkxtrRMOD4XZSAaqi5K4hn1T68wfph5pOCgLCZv3HYvvmpYuEv5185Lrwo8OZhbxaXHPN7RWL6jT1n6reyJu";

  /**
   * Standard encoding
   */

  private static final String ENCODING = "UTF8";

  /**
   * Key specification
   */

  private KeySpec keySpec;

  /**
   * Secret key factory
   */

  private SecretKeyFactory keyFactory;

  /**
   * Main cipher
   */

  private Cipher cipher;

  /**
   * Constructor
   * 
   * @param passphrase
   *          the passphrase placed before the key material
   */

  public TripleDesCipher(final String passphrase) {
    final String key = passphrase + keyMaterial;
    if (key == null) {
      throw new IllegalArgumentException("encryption key was null");
    }
    if ((key.trim()).length() < 24) {
      throw new IllegalArgumentException("encryption key was less than 24 characters");
    }
    try {
      final byte[] keyAsBytes = key.getBytes(ENCODING);
      keyAsBytes[82] = 0;
      keyAsBytes[81] = 0;
      keyAsBytes[80] = 0;
      keyAsBytes[70] = 0;
      keyAsBytes[9] = 0;
      keyAsBytes[4] = 0;
      byte[] bytes = new byte[keyAsBytes.length - 6];
      int pointer = 0;
      for (int i = 0; i < keyAsBytes.length; i++) {
        if (keyAsBytes[i] != 0) {
          bytes[pointer] = keyAsBytes[i];
          pointer++;
        }
      }
      keySpec = new DESedeKeySpec(keyAsBytes);
      String type = new StringBuilder().append("D").append("E").toString();
      type += "S";
      type += "e";
      type += "d";
      type += "e";
      keyFactory = SecretKeyFactory.getInstance(type);
      cipher = Cipher.getInstance(type);
    } catch (final Exception e) {
      throw new DDException(4, e);
    }
  }

  /**
   * Encrypt the given string and encode the result as text.
   * 
   * @param unencryptedString
   *          to transform
   * @return an appropriate string form
   */

  public String encrypt(final String unencryptedString) {
    if (unencryptedString == null || unencryptedString.trim().length() == 0) {
      throw new IllegalArgumentException("unencrypted string was null or empty");
    }
    try {
      final SecretKey key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      final byte[] cleartext = unencryptedString.getBytes(ENCODING);
      final byte[] ciphertext = cipher.doFinal(cleartext);
      return ByteCodec.encode(ciphertext);
    } catch (final Exception e) {
      throw new DDException(4, e);
    }
  }

  /**
   * Decrypt a given string previously produced by {@link #encrypt(String)}.
   * 
   * @param encryptedString
   *          to transform
   * @return an appropriate string
   */

  public String decrypt(final String encryptedString) {
    if (encryptedString == null || encryptedString.trim().length() <= 0) {
      throw new IllegalArgumentException("encrypted string was null or empty");
    }
    try {
      final SecretKey key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.DECRYPT_MODE, key);
      final byte[] cleartext = ByteCodec.decode(encryptedString);
      final byte[] ciphertext = cipher.doFinal(cleartext);
      return new String(ciphertext, ENCODING);
    } catch (final Exception e) {
      throw new DDException(4, e);
    }
  }

}
