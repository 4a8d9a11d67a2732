package com.gc5.core;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The network's cov scheduler slot. It holds no settings of its own yet.
 */
public class BIsmaSoxCovScheduler
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxCovScheduler.class);
}
