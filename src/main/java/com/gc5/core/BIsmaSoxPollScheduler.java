package com.gc5.core;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The network's poll scheduler slot. It holds no settings of its own yet.
 */
public class BIsmaSoxPollScheduler
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxPollScheduler.class);
}
