package com.gc5.util;

/**
 * Byte array helpers for the link trace.
 */
public class ByteArrayUtil
{
  /**
   * The first len bytes as two lowercase hex digits each, e.g. {0x68, 0x0a} gives "680a".
   */
  public static String toString(byte[] bytes, int len)
  {
    StringBuffer s = new StringBuffer(len * 2);
    for (int i = 0; i < len; ++i)
    {
      s.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
      s.append(Character.forDigit(bytes[i] & 0xf, 16));
    }
    return s.toString();
  }
}
