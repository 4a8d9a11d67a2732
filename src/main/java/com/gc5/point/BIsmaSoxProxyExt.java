package com.gc5.point;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxComponent;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BTuningPolicy;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BNumber;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Binds a control point to one property of a device component. While the point is subscribed the
 * device watches the component and hands every change of it to update().
 */
public class BIsmaSoxProxyExt
  extends BProxyExt
{
  /** Id of the component in the device's app. */
  public static final Property componentId = newProperty(0, -1, null);
  public int getComponentId() { return getInt(componentId); }
  public void setComponentId(int v) { setInt(componentId, v, null); }

  /** Slot id of the property within the component's type. */
  public static final Property propId = newProperty(0, 0, null);
  public int getPropId() { return getInt(propId); }
  public void setPropId(int v) { setInt(propId, v, null); }

  /** True for a config property, false for a runtime one. */
  public static final Property config = newProperty(0, false, null);
  public boolean getConfig() { return getBoolean(config); }
  public void setConfig(boolean v) { setBoolean(config, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxProxyExt.class);

  public BIsmaSoxDevice getSoxDevice()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BIsmaSoxDevice))
      c = c.getParent();
    return (BIsmaSoxDevice)c;
  }

  public void readSubscribed(Context cx)
    throws Exception
  {
    try
    {
      // The id and kind watched are kept, so a later change can leave the old component.
      watchedId = getComponentId();
      watchedConfig = getConfig();
      watched = getSoxDevice().watchPoint(this, cx);
    }
    catch (Exception e)
    {
      readFail(e.toString());
    }
  }

  public void readUnsubscribed(Context cx)
    throws Exception
  {
    watched = false;
    getSoxDevice().unwatchPoint(this, cx);
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (isRunning() && watched && (p == componentId || p == config))
    {
      getSoxDevice().proxyExtChanged(this, watchedId, watchedConfig);
      try
      {
        readSubscribed(cx);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets the point from slot propId of the component, in the point's own kind of value.
   */
  public void update(SoxComponent c)
  {
    BSimple v = c.get(c.type.slot(getPropId()));
    if (v == null)
    {
      readFail("No value.");
      return;
    }
    BValue out;
    if (getParentPoint() instanceof BNumericPoint)
      out = BDouble.make(v instanceof BBoolean ? (((BBoolean)v).getBoolean() ? 1 : 0) : ((BNumber)v).getDouble());
    else if (getParentPoint() instanceof BBooleanPoint)
      out = BBoolean.make(v instanceof BBoolean ? ((BBoolean)v).getBoolean() : ((BNumber)v).getDouble() != 0);
    else
      out = BString.make(v.toString());
    lastUpdate = Clock.ticks();
    readOk(out);
    setStatus(BStatus.make(getStatus().getBits() & ~BStatus.STALE));
  }

  /**
   * Applies the policy when it is this point's own: the point turns stale when its last value is
   * older than the policy's stale time.
   */
  public void tuningChanged(BTuningPolicy policy, Context cx)
  {
    if (!policy.getName().equals(getTuningPolicyName()))
      return;
    long stale = policy.getStaleTime().getMillis();
    int bits = getStatus().getBits() & ~BStatus.STALE;
    if (stale > 0 && Clock.ticks() - lastUpdate > stale)
      bits |= BStatus.STALE;
    setStatus(BStatus.make(bits));
  }

  int watchedId;
  boolean watchedConfig;
  boolean watched;
  long lastUpdate;
}
