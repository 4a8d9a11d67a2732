package javax.baja.driver;
// Stand-in for the host's driver framework (not the real one): a device; status from enabled, config and ping state.

import javax.baja.status.BStatus;
import javax.baja.sys.*;
import javax.baja.util.IFuture;

public abstract class BDevice
  extends BComponent
{
  public static final Property status = newProperty(0, BStatus.make(BStatus.DOWN), null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Type TYPE = Sys.loadType(BDevice.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus)get(status); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }

  public abstract Type getNetworkType();

  public BDeviceNetwork getNetwork()
  {
    BComplex p = getParent();
    while (p != null && !(p instanceof BDeviceNetwork)) p = p.getParent();
    return (BDeviceNetwork)p;
  }

  public boolean isDown() { return getStatus().isDown(); }
  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isFatalFault()
  {
    BDeviceNetwork n = getNetwork();
    return n != null && n.isFatalFault();
  }

  public void pingOk() { pingFault = false; update(null); }
  public void pingFail(String cause) { pingFault = true; update(cause); }
  public void configOk() { configFault = false; update(null); }
  public void configFail(String cause) { configFault = true; update(cause); }

  public IFuture ping() { return postPing(); }
  /**
   * The ping runs at once on the calling thread and no future is returned, whereas the host posts
   * it for a worker to run later.
   */
  public IFuture postPing() { doPing(); return null; }
  public void doPing() {}

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled) update(null);
  }

  // Recomputes the status; set() fires changed(status) only when it really differs.
  private void update(String cause)
  {
    int bits = (getEnabled() ? 0 : BStatus.DISABLED) | (configFault ? BStatus.FAULT : 0) | (pingFault ? BStatus.DOWN : 0);
    if (cause != null) setString(faultCause, cause, null);
    else if (!configFault && !pingFault) setString(faultCause, "", null);
    BStatus s = BStatus.make(bits);
    if (!s.equals(getStatus())) set(status, s, null);
  }

  private volatile boolean pingFault = true, configFault;
}
