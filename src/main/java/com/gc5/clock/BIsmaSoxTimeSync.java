package com.gc5.clock;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxClient;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The device's clock settings. The component named by timeId is subscribed (config), and each of
 * its events sets utcOffset and timezone, which alarm times use.
 */
public class BIsmaSoxTimeSync
  extends BComponent
{
  /** Id of the device's time component; -1 when none. */
  public static final Property timeId = newProperty(0, -1, null);
  public int getTimeId() { return getInt(timeId); }
  public void setTimeId(int v) { setInt(timeId, v, null); }

  /** The device's UTC offset in seconds. */
  public static final Property utcOffset = newProperty(1, 0, null);
  public int getUtcOffset() { return getInt(utcOffset); }
  public void setUtcOffset(int v) { setInt(utcOffset, v, null); }

  public static final Property timezone = newProperty(1, "", null);
  public String getTimezone() { return getString(timezone); }
  public void setTimezone(String v) { setString(timezone, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxTimeSync.class);

  public void atSteadyState()
    throws Exception
  {
    super.atSteadyState();
    subscribeTime();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (isRunning() && p == timeId)
      subscribeTime();
  }

  void subscribeTime()
  {
    SoxClient.subscribeConfig((BIsmaSoxDevice)getParent(), getTimeId());
  }
}
