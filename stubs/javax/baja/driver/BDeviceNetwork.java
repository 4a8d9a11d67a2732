/*
 * Calls the licence feature at start; a thrown message becomes faultCause and fault status. It
 * then runs a daemon thread that pings each running, enabled device once per ping frequency,
 * waiting at least 100 ms. stopped clears the thread reference and wakes the thread so that it
 * exits.
 */
package javax.baja.driver;
// Stand-in for the host's driver framework (not the real one): a device network, its licence check and ping monitor.

import com.tridium.util.ComponentTreeCursor;
import javax.baja.license.Feature;
import javax.baja.status.BStatus;
import javax.baja.sys.*;
import javax.baja.util.Array;

public abstract class BDeviceNetwork
  extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Property pingFrequency = newProperty(0, BRelTime.makeSeconds(10), null);
  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus)get(status); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }
  public void setPingFrequency(BRelTime v) { set(pingFrequency, v, null); }

  public abstract Type getDeviceType();
  public abstract Type getDeviceFolderType();
  public Feature getLicenseFeature() { return null; }
  public final boolean isFatalFault() { return fatal != null; }

  public BDevice[] getDevices()
  {
    Array list = new Array(BDevice.class);
    ComponentTreeCursor c = new ComponentTreeCursor(this, null);
    while (c.next(BDevice.class))
      list.add(c.get());
    return (BDevice[])list.trim();
  }

  public void started()
    throws Exception
  {
    super.started();
    String cause = null;
    try
    {
      getLicenseFeature();
    }
    catch (Throwable e)
    {
      cause = e.getMessage() == null ? e.toString() : e.getMessage();
    }
    fatal = cause;
    setString(faultCause, cause == null ? "" : cause, null);
    set(status, BStatus.make(cause == null ? 0 : BStatus.FAULT), null);

    Thread t = new Thread("PingMonitor:" + getName())
    {
      public void run()
      {
        while (monitor == this)
        {
          try
          {
            synchronized (lock) { lock.wait(Math.max(100, getPingFrequency().getMillis())); }
          }
          catch (InterruptedException e)
          {
            return;
          }
          if (monitor != this || !getEnabled()) continue;
          BDevice[] d = getDevices();
          for (int i = 0; i < d.length; ++i)
          {
            try
            {
              if (d[i].isRunning() && d[i].getEnabled()) d[i].ping();
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    };
    t.setDaemon(true);
    monitor = t;
    t.start();
  }

  public void stopped()
    throws Exception
  {
    monitor = null;
    synchronized (lock) { lock.notifyAll(); }
    super.stopped();
  }

  private volatile String fatal;
  private volatile Thread monitor;
  private final Object lock = new Object();
}
