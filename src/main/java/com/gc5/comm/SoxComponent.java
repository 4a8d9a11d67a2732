package com.gc5.comm;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BNumber;
import javax.baja.sys.BSimple;

import sedona.Slot;
import sedona.Type;

/**
 * The station's copy of one component of the device's app: its type, place in the tree and the
 * last values read, one per slot id.
 */
public class SoxComponent
{
  public final Type type;

  public int id() { return id; }

  public String name() { return name; }

  public SoxComponent parent() { return parent; }

  /**
   * The path below the app, e.g. "/ai1/alarm"; the app itself is "/".
   */
  public String path()
  {
    if (parent == null)
      return "/";
    String p = parent.path();
    return (p.equals("/") ? "" : p) + "/" + name;
  }

  /**
   * The children loaded so far.
   */
  public SoxComponent[] children() { return children; }

  public void set(Slot slot, BSimple value)
  {
    values[slot.id] = value;
  }

  public BSimple get(Slot slot)
  {
    return values[slot.id];
  }

  public int getInt(String slotName)
  {
    BSimple v = values[type.slot(slotName).id];
    if (v instanceof BBoolean)
      return ((BBoolean)v).getBoolean() ? 1 : 0;
    return ((BNumber)v).getInt();
  }

  public String toString()
  {
    return new StringBuffer().append(type).append(' ').append(name).append(" id=").append(id).toString();
  }

  SoxComponent(Type type, int id, String name, int parentId, int[] childIds)
  {
    this.type = type;
    this.id = id;
    this.name = name;
    this.parentId = parentId;
    this.childIds = childIds;
    this.values = new BSimple[type.slots.length];
  }

  int id;
  String name;
  int parentId;
  int[] childIds;
  SoxComponent parent;
  SoxComponent[] children = new SoxComponent[0];
  BSimple[] values;
}
