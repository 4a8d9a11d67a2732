/*
 * Registers the map type and gives it a defaultPolicy slot.
 */
package com.gc5.point;

import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The network's tuning policies; points name theirs by slot name.
 */
public class BIsmaSoxTuningPolicyMap
  extends BTuningPolicyMap
{
  /**
   * The default is a BIsmaSoxTuningPolicy, so any edit to it reaches the network's tuningChanged
   * and, from there, each proxy point.
   */
  public static final Property defaultPolicy = newProperty(0, new BIsmaSoxTuningPolicy(), null);
  public BIsmaSoxTuningPolicy getDefaultPolicy() { return (BIsmaSoxTuningPolicy)get(defaultPolicy); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxTuningPolicyMap.class);
}
