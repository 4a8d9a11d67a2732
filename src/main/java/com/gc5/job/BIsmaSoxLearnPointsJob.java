/*
 * Loads the whole app through a fresh SoxClient, then walks it depth-first from the app component.
 * For each component it adds one unnamed entry per non-action slot, then visits the children. Each
 * entry carries the component id, slot id and config flag that BIsmaSoxProxyExt binds by.
 */
package com.gc5.job;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxClient;
import com.gc5.comm.SoxComponent;

import javax.baja.job.BSimpleJob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Slot;

/**
 * Point discovery: walks the device's app and lists one entry per component property, with what a
 * proxy point needs to bind to it and the value read.
 */
public class BIsmaSoxLearnPointsJob
  extends BSimpleJob
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxLearnPointsJob.class);

  public BIsmaSoxLearnPointsJob() {}

  public BIsmaSoxLearnPointsJob(BIsmaSoxDevice device)
  {
    this.device = device;
  }

  public void run(Context cx)
    throws Exception
  {
    learn(new SoxClient(device).loadApp());
  }

  private void learn(SoxComponent c)
  {
    Slot slot;
    // The loop ends at the first index for which the type returns no slot.
    for (int i = 0; (slot = c.type.slot(i)) != null; ++i)
    {
      if (slot.isAction())
        continue;
      BSimple v = c.get(slot);
      BComponent entry = new BComponent();
      entry.add("componentId", BInteger.make(c.id()));
      entry.add("propId", BInteger.make(slot.id));
      entry.add("config", BBoolean.make(slot.isConfig()));
      entry.add("path", BString.make(c.path()));
      entry.add("slotName", BString.make(slot.name));
      // String.valueOf turns a slot value that was never read (null) into the text "null" instead
      // of failing.
      entry.add("value", BString.make(String.valueOf(v)));
      add(null, entry);
    }
    SoxComponent[] kids = c.children();
    // Holds the children that loadApp filled in; a component without children has an empty array,
    // so the recursion ends there.
    for (int i = 0; i < kids.length; ++i)
      learn(kids[i]);
  }

  private BIsmaSoxDevice device;
}
