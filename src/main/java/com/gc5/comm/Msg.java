package com.gc5.comm;

import java.io.EOFException;

/**
 * A growable big-endian byte buffer: writes append at size, reads move pos forward. Byte 1 is the
 * reply number once a Sox header is written.
 */
public class Msg
{
  public byte[] bytes;
  public int size;
  public int pos;

  public Msg()
  {
    this(new byte[64]);
  }

  public Msg(byte[] bytes)
  {
    this.bytes = bytes;
  }

  ////////////////////////////////////////////////////////////////
  // Write
  ////////////////////////////////////////////////////////////////

  public void u1(int v)
  {
    if (size == bytes.length)
    {
      byte[] b = new byte[bytes.length * 2 + 8];
      System.arraycopy(bytes, 0, b, 0, size);
      bytes = b;
    }
    bytes[size++] = (byte)v;
  }

  public void u2(int v)
  {
    u1(v >> 8);
    u1(v);
  }

  public void i4(int v)
  {
    u2(v >> 16);
    u2(v);
  }

  public void i8(long v)
  {
    i4((int)(v >> 32));
    i4((int)v);
  }

  public void f4(float v)
  {
    i4(Float.floatToIntBits(v));
  }

  public void f8(double v)
  {
    i8(Double.doubleToLongBits(v));
  }

  public void bool(boolean v)
  {
    u1(v ? 1 : 0);
  }

  /**
   * Writes the characters, then a zero byte.
   */
  public void str(String s)
  {
    for (int i = 0; i < s.length(); ++i)
      u1(s.charAt(i));
    u1(0);
  }

  ////////////////////////////////////////////////////////////////
  // Read
  ////////////////////////////////////////////////////////////////

  /**
   * The next byte, or -1 at the end.
   */
  public int read()
  {
    return (pos < size) ? (bytes[pos++] & 0xFF) : -1;
  }

  public int u1()
    throws EOFException
  {
    int v = read();
    if (v < 0)
      throw new EOFException();
    return v;
  }

  public int u2()
    throws EOFException
  {
    return (u1() << 8) | u1();
  }

  public int i4()
    throws EOFException
  {
    return (u2() << 16) | u2();
  }

  public long i8()
    throws EOFException
  {
    return ((long)i4() << 32) | (i4() & 0xFFFFFFFFL);
  }

  public float f4()
    throws EOFException
  {
    return Float.intBitsToFloat(i4());
  }

  public double f8()
    throws EOFException
  {
    return Double.longBitsToDouble(i8());
  }

  public boolean bool()
    throws EOFException
  {
    return u1() != 0;
  }

  /**
   * Reads a zero-terminated string.
   */
  public String str()
    throws EOFException
  {
    StringBuffer s = new StringBuffer();
    for (int c = u1(); c != 0; c = u1())
      s.append((char)c);
    return s.toString();
  }

  ////////////////////////////////////////////////////////////////
  // Header
  ////////////////////////////////////////////////////////////////

  public int replyNum()
  {
    return bytes[1];
  }

  public void setReplyNum(int num)
  {
    bytes[1] = (byte)num;
  }
}
