package javax.baja.driver.point;
// Stand-in for the host's driver framework (not the real one): the proxy ext that feeds a control point.

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.sys.*;

public abstract class BProxyExt
  extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Property tuningPolicyName = newProperty(0, "defaultPolicy", null);
  public static final Type TYPE = Sys.loadType(BProxyExt.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public String getTuningPolicyName() { return getString(tuningPolicyName); }
  public void setTuningPolicyName(String v) { setString(tuningPolicyName, v, null); }

  public BControlPoint getParentPoint()
  {
    BComplex p = getParent();
    return p instanceof BControlPoint ? (BControlPoint)p : null;
  }

  public void readSubscribed(Context cx) throws Exception {}
  public void readUnsubscribed(Context cx) throws Exception {}

  /**
   * Takes a bare value and writes it straight to the point's out; the host's readOk takes a status
   * value.
   */
  public void readOk(BValue v)
  {
    BControlPoint p = getParentPoint();
    if (p != null) p.setOut(v);
    setString(faultCause, "", null);
    setStatus(BStatus.make(getStatus().getBits() & ~BStatus.FAULT));
  }

  public void readFail(String cause)
  {
    setString(faultCause, cause, null);
    setStatus(BStatus.make(getStatus().getBits() | BStatus.FAULT));
  }
}
