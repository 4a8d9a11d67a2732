package javax.baja.driver.history;
// Stand-in for the host's driver framework (not the real one): a network's history extension.

import javax.baja.sys.*;

public class BHistoryNetworkExt
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BHistoryNetworkExt.class);
  public Type getType() { return TYPE; }
}
