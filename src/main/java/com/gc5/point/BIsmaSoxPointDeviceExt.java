/*
 * Adds nothing beyond registering its type; point handling comes from BPointDeviceExt and each
 * point's BIsmaSoxProxyExt.
 */
package com.gc5.point;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds the device's proxy points.
 */
public class BIsmaSoxPointDeviceExt
  extends BPointDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxPointDeviceExt.class);
}
