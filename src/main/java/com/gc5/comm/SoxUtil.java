package com.gc5.comm;

import java.io.IOException;

import sedona.Schema;
import sedona.Slot;

/**
 * Reads component replies and events against the device's schema.
 */
public class SoxUtil
{
  public SoxUtil(Schema schema)
  {
    this.schema = schema;
  }

  /**
   * The message is positioned after the u1 what. For 't' a new component is built from the tree
   * reply; for 'c' and 'r' the config or runtime values, in slot order, are read into comp.
   */
  public SoxComponent apply(SoxMsg msg, int compId, int what, SoxComponent comp)
    throws IOException
  {
    if (what == 't')
    {
      int kitId = msg.u1();
      int typeId = msg.u1();
      String name = msg.str();
      int parentId = msg.u2();
      msg.u1(); // permissions
      int[] kids = new int[msg.u1()];
      for (int i = 0; i < kids.length; ++i)
        kids[i] = msg.u2();
      sedona.Type type = schema.type(kitId, typeId);
      if (type == null)
        throw new IOException("Unknown type " + kitId + ":" + typeId + " of component " + compId);
      return new SoxComponent(type, compId, name, parentId, kids);
    }
    Slot[] slots = comp.type.slots;
    for (int i = 0; i < slots.length; ++i)
    {
      if (what == 'c' ? slots[i].isConfig() : slots[i].isRuntime())
        comp.set(slots[i], msg.readValue(slots[i].typeId));
    }
    return comp;
  }

  public final Schema schema;
}
