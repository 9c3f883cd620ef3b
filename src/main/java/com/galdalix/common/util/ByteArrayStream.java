/*
 * Serves a held byte array as an input stream, giving one unsigned byte per read until the end.
 */
package com.galdalix.common.util;

import java.io.InputStream;

class ByteArrayStream extends InputStream {
  public final int read() {
    if (position >= buffer.length) return -1;
    return buffer[position++] & 0xFF;
  }

  ByteArrayStream(byte[] buffer) {
    this.buffer = buffer;
  }

  byte[] buffer;
  private int position;
}
