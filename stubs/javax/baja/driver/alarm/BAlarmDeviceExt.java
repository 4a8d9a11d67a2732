package javax.baja.driver.alarm;
// Stand-in for the host's driver framework (not the real one): a device's alarm extension.

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.*;

public class BAlarmDeviceExt
  extends BDeviceExt
{
  public static final Type TYPE = Sys.loadType(BAlarmDeviceExt.class);
  public Type getType() { return TYPE; }
}
