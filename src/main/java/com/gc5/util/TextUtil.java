package com.gc5.util;

/**
 * Character helpers for text that comes from the device.
 */
public class TextUtil
{
  /**
   * Printable ASCII passes as is; any other byte becomes the fallback.
   */
  public static char byteToChar(int b, char fallback)
  {
    return (b >= 0x20 && b < 0x7f) ? (char)b : fallback;
  }

  /**
   * One hex digit, either case, to its value.
   */
  public static int hexCharToInt(char c)
  {
    int v = Character.digit(c, 16);
    if (v < 0)
      throw new IllegalArgumentException("Not a hex digit: " + c);
    return v;
  }
}
