package com.cymelia.parc.pda.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text for bytes. Options are bit flags: GZIP compresses the bytes first, DONT_BREAK_LINES
 * writes one line instead of lines of 76 characters. decode ignores line breaks and unzips
 * gzip data.
 */
public abstract class Base64 {

  public static final int NO_OPTIONS = 0;
  public static final int GZIP = 2;
  public static final int DONT_BREAK_LINES = 8;

  public static String encodeBytes(byte[] source) {
    return encodeBytes(source, NO_OPTIONS);
  }

  public static String encodeBytes(byte[] source, int options) {
    byte[] bytes = source;
    if ((options & GZIP) != 0) {
      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(source);
        gz.close();
        bytes = bos.toByteArray();
      } catch (IOException e) {
        return null;
      }
    }
    if ((options & DONT_BREAK_LINES) != 0) {
      return java.util.Base64.getEncoder().encodeToString(bytes);
    }
    return java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(bytes);
  }

  /** The bytes of the Base64 text s, unzipped when they are gzip data. */
  public static byte[] decode(String s) {
    byte[] bytes = java.util.Base64.getMimeDecoder().decode(s);
    if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
      try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
        return gz.readAllBytes();
      } catch (IOException e) {
        return bytes;
      }
    }
    return bytes;
  }
}
