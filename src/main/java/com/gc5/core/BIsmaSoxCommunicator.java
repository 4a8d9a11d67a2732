package com.gc5.core;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxComm;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Owns the device's SoxComm: it runs while the device is running and enabled.
 */
public class BIsmaSoxCommunicator
  extends BComponent
{
  /** How long one try of a request waits for its response. */
  public static final Property retryTime = newProperty(0, BRelTime.makeSeconds(2), null);
  public BRelTime getRetryTime() { return (BRelTime)get(retryTime); }
  public void setRetryTime(BRelTime v) { set(retryTime, v, null); }

  /** How many times a request is sent again before it fails. */
  public static final Property retryCount = newProperty(0, 2, null);
  public int getRetryCount() { return getInt(retryCount); }
  public void setRetryCount(int v) { setInt(retryCount, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxCommunicator.class);

  public void started()
    throws Exception
  {
    super.started();
    if (((BIsmaSoxDevice)getParent()).getEnabled() && comm == null)
      startComm();
  }

  public void stopped()
    throws Exception
  {
    stopComm();
    super.stopped();
  }

  public SoxComm comm() { return comm; }

  public synchronized void startComm()
    throws Exception
  {
    if (comm != null)
      return;
    // Set before start: the connect thread pings and resubscribes through comm() at once.
    comm = SoxComm.make(this);
    try
    {
      comm.start();
    }
    catch (Exception e)
    {
      comm = null;
      throw e;
    }
  }

  public synchronized void stopComm()
    throws Exception
  {
    SoxComm c = comm;
    comm = null;
    if (c != null)
      c.stop();
  }

  public Log getLog() { return log; }

  private static final Log log = Log.getLog("ismaSox");
  private volatile SoxComm comm;
}
