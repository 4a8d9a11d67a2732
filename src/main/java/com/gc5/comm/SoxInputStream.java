/*
 * Wraps ByteArrayInputStream with make factories that read either a whole array or a slice given
 * by offset and length.
 */
package com.gc5.comm;

import java.io.ByteArrayInputStream;

public class SoxInputStream
  extends ByteArrayInputStream
{
  public static SoxInputStream make(byte[] buf, int offset, int len)
  {
    return new SoxInputStream(buf, offset, len);
  }

  public static SoxInputStream make(byte[] buf)
  {
    return new SoxInputStream(buf);
  }

  public SoxInputStream(byte[] buf)
  {
    super(buf);
  }

  public SoxInputStream(byte[] buf, int offset, int len)
  {
    super(buf, offset, len);
  }
}
