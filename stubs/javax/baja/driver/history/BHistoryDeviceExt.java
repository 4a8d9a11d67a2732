package javax.baja.driver.history;
// Stand-in for the host's driver framework (not the real one): a device's history extension.

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.*;

public class BHistoryDeviceExt
  extends BDeviceExt
{
  public static final Type TYPE = Sys.loadType(BHistoryDeviceExt.class);
  public Type getType() { return TYPE; }
}
