package com.gc5.schedule;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxClient;
import com.gc5.comm.SoxComponent;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Slot;

/**
 * Mirrors the device's schedule component: each of its properties shows as a property of this
 * extension, read again whenever the device reports a change.
 */
public class BIsmaSoxScheduleDeviceExt
  extends BDeviceExt
{
  /** Id of the schedule component in the device's app; -1 when none. */
  public static final Property scheduleId = newProperty(0, -1, null);
  public int getScheduleId() { return getInt(scheduleId); }
  public void setScheduleId(int v) { setInt(scheduleId, v, null); }

  public static final Property lastRead = newProperty(1, BAbsTime.NULL, null);
  public BAbsTime getLastRead() { return (BAbsTime)get(lastRead); }
  public void setLastRead(BAbsTime v) { set(lastRead, v, null); }

  public static final Action getSchedule = newAction(0, null);
  public void getSchedule() { invoke(getSchedule, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxScheduleDeviceExt.class);

  public void started()
    throws Exception
  {
    super.started();
    subscribeSchedule();
  }

  public void atSteadyState()
    throws Exception
  {
    super.atSteadyState();
    subscribeSchedule();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (isRunning() && p == scheduleId)
      subscribeSchedule();
  }

  public boolean checkScheduleId(int compId)
  {
    return getScheduleId() >= 0 && compId == getScheduleId();
  }

  /**
   * Reads every property of the schedule component into a property of the same name.
   */
  public void doGetSchedule()
    throws Exception
  {
    SoxComponent c = new SoxClient((BIsmaSoxDevice)getDevice()).load(getScheduleId());
    if (c == null)
      throw new Exception("No schedule component " + getScheduleId());
    Slot slot;
    for (int i = 0; (slot = c.type.slot(i)) != null; ++i)
    {
      if (slot.isAction())
        continue;
      BSimple v = c.get(slot);
      if (v == null)
        v = BString.make("null");
      if (getProperty(slot.name) == null)
        add(slot.name, v);
      else
        set(slot.name, v);
    }
    setLastRead(BAbsTime.now());
  }

  /**
   * A subscription sends the current values, which fetches the schedule.
   */
  void subscribeSchedule()
  {
    SoxClient.subscribeConfig((BIsmaSoxDevice)getDevice(), getScheduleId());
  }
}
