/*
 * Drains an input stream into memory through a fixed buffer, then decodes everything collected as
 * text at once.
 */
package com.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Streams {
  /**
   * Reads the whole stream as a UTF-8 string.
   */
  public static String readString(InputStream inputStream) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int count;
    // read returns -1 only at end of stream; any other count appends just that many bytes.
    while ((count = inputStream.read(buffer)) != -1) {
      bytes.write(buffer, 0, count);
    }
    // Decoding once at the end keeps characters whose bytes span two reads intact.
    return bytes.toString("UTF-8");
  }
}
