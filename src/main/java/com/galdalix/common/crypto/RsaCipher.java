package com.galdalix.common.crypto;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.serial.SerializableCodec;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;

import javax.crypto.Cipher;

/**
 * <pre>
 * RSA cipher. Provides encrypt/decrypt capabilities. Keys are passed as
 * serialized strings.
 * </pre>
 */

public class RsaCipher {

  /**
   * Cipher text prefix identifier
   */

  private static final String PREFIX = "*&)**7";

  /**
   * Constant for RSA ASCII.
   */

  private static final String ALGORITHM = "RSA";

  private RsaCipher() {
    /* Prevent instantiation */
  }

  /**
   * Encrypts the text with the private key in blocks of 53 bytes and returns the
   * prefixed, serialized list of encrypted blocks.
   * 
   * @param clearText the text to encrypt
   * @param infoPrivateKey the serialized private key
   * @return the prefixed cipher text
   */

  public static String encrypt(final String clearText, final String infoPrivateKey) {

    byte[] infoBytes = clearText.getBytes();
    ArrayList<byte[]> blocks = new ArrayList<byte[]>();
    int rsaBlockSize = 53;
    int length = infoBytes.length;
    PrivateKey key = (PrivateKey) SerializableCodec.deserializeFromString(infoPrivateKey);
    while (length > 0) {
      byte[] block = new byte[Math.min(length, rsaBlockSize)];
      System.arraycopy(infoBytes, infoBytes.length - length, block, 0, block.length);
      length -= block.length;
      try {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        blocks.add(cipher.doFinal(block));
      } catch (Exception e) {
        throw new DDException(1, e);
      }
    }
    return PREFIX + SerializableCodec.serializeToString(blocks);
  }

  /**
   * Reverses {@link #encrypt(String, String)} using the public key.
   * 
   * @param cipherText the prefixed cipher text
   * @param publicKey the serialized public key
   * @return the decrypted text
   */

  public static String decrypt(final String cipherText, final String publicKey) {

    // Check that the cipher text has the desired identifier

    if (!cipherText.startsWith(PREFIX)) {
      throw new IllegalArgumentException(cipherText);
    }

    // Shave off prefix and begin processing
    
    final String body = cipherText.substring(PREFIX.length());
    PublicKey key = (PublicKey) SerializableCodec.deserializeFromString(publicKey);
    @SuppressWarnings("unchecked")
    final ArrayList<byte[]> blocks = (ArrayList<byte[]>) SerializableCodec.deserializeFromString(body);
    StringBuilder builder = new StringBuilder();
    try {
      for (int i = 0; i < blocks.size(); i++) {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypted = cipher.doFinal((byte[]) blocks.get(i));
        builder.append(new String(decrypted));
      }
      return builder.toString();
    } catch (Exception e) {
      throw new DDException(1, e);
    }

  }

}
