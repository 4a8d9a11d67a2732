package com.gc5.comm;

import java.io.EOFException;

import sedona.Buf;

/**
 * A Sedona byte buffer holding one Sox packet: byte 0 is the command, byte 1 the reply number.
 */
public class Msg
  extends Buf
{
  public Msg()
  {
    super();
  }

  public Msg(byte[] bytes)
  {
    super(bytes);
  }

  public void bool(boolean v)
  {
    u1(v ? 1 : 0);
  }

  public boolean bool()
    throws EOFException
  {
    return u1() != 0;
  }

  /**
   * The reply number as a signed byte; callers mask it to 0..255.
   */
  public int replyNum()
  {
    return bytes[1];
  }

  public void setReplyNum(int num)
  {
    bytes[1] = (byte)num;
  }
}
