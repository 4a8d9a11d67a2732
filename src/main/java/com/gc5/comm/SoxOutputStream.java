/*
 * Subclasses ByteArrayOutputStream only to add a make factory.
 */
package com.gc5.comm;

import java.io.ByteArrayOutputStream;

public class SoxOutputStream
  extends ByteArrayOutputStream
{
  public static SoxOutputStream make()
  {
    return new SoxOutputStream();
  }
}
