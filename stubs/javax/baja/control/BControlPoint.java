package javax.baja.control;
// Stand-in for the host's control points (not the real ones): a point whose out is fed by its proxy ext.

import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.*;

public class BControlPoint
  extends BComponent
{
  /**
   * out holds a bare value defaulting to an empty string; the host's point keeps a status value.
   */
  public static final Property out = newProperty(0, "", null);
  public static final Property proxyExt = newProperty(0, new BComponent(), null);
  public static final Type TYPE = Sys.loadType(BControlPoint.class);
  public Type getType() { return TYPE; }

  public BValue getOut() { return get(out); }
  public void setOut(BValue v) { set(out, v, null); }
  public BComponent getProxyExt() { return (BComponent)get(proxyExt); }
  public void setProxyExt(BComponent v) { set(proxyExt, v, null); }

  public void subscribed() { if (isRunning()) read(true); }
  public void unsubscribed() { read(false); }

  private void read(boolean sub)
  {
    if (!(getProxyExt() instanceof BProxyExt)) return;
    BProxyExt x = (BProxyExt)getProxyExt();
    try
    {
      if (sub) x.readSubscribed(null);
      else x.readUnsubscribed(null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
