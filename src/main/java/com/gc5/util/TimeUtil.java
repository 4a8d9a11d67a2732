package com.gc5.util;

/**
 * Time helpers for values that come from the device.
 */
public class TimeUtil
{
  /**
   * Java millis of the Sox epoch, 2000-01-01T00:00Z. Device times count from there.
   */
  public static final long epochMillis = 946684800000L;
}
