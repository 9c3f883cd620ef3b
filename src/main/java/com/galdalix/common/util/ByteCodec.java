package com.galdalix.common.util;

import java.util.Base64;

/**
 * Turns bytes into text and back (Base64), for keeping binary data in settings and XML.
 */
public final class ByteCodec {

  private ByteCodec() {
  }

  public static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  public static byte[] decode(String text) {
    return Base64.getMimeDecoder().decode(text);
  }
}
