/*
 * Generates one RSA key pair and prints both keys to standard output as strings from
 * SerializableCodec.serializeToString. RsaCipher.encrypt takes the private key and
 * RsaCipher.decrypt takes the public key in serialized string form.
 */
package com.galdalix.common.crypto;

import com.galdalix.common.serial.SerializableCodec;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * <pre>
 * Generate an RSA public/private key pair
 * </pre>
 */

public class RsaKeyDemo {

  public static void main(final String[] args) 
      throws NoSuchAlgorithmException {

    // Throws NoSuchAlgorithmException, declared by main, when no installed provider supports RSA.
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      // Initialize with a 512-bit key size.
      generator.initialize(512, new SecureRandom());
      KeyPair kp = generator.generateKeyPair();
      PublicKey pub = kp.getPublic();
      PrivateKey pvt = kp.getPrivate();
    System.out.println("Public : " + SerializableCodec.serializeToString(pub));
    System.out.println("Private: " + SerializableCodec.serializeToString(pvt));
  }

}
