package javax.baja.driver.point;
// Stand-in for the host's driver framework (not the real one): a map of tuning policies.

import javax.baja.sys.*;

public class BTuningPolicyMap
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BTuningPolicyMap.class);
  public Type getType() { return TYPE; }
}
