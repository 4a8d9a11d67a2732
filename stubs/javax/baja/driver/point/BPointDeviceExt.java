package javax.baja.driver.point;
// Stand-in for the host's driver framework (not the real one): a device's control points.

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.*;

public class BPointDeviceExt
  extends BDeviceExt
{
  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
  public Type getType() { return TYPE; }
}
