package javax.baja.driver.point;
// Stand-in for the host's driver framework (not the real one): a tuning policy.

import javax.baja.sys.*;

public class BTuningPolicy
  extends BComponent
{
  public static final Property staleTime = newProperty(0, BRelTime.make(0), null);
  public static final Type TYPE = Sys.loadType(BTuningPolicy.class);
  public Type getType() { return TYPE; }

  public BRelTime getStaleTime() { return (BRelTime)get(staleTime); }
  public void setStaleTime(BRelTime v) { set(staleTime, v, null); }
}
