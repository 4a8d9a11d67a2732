package javax.baja.driver;
// Stand-in for the host's driver framework (not the real one): a folder of devices.

import javax.baja.sys.*;

public class BDeviceFolder
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BDeviceFolder.class);
  public Type getType() { return TYPE; }

  public BDeviceNetwork getNetwork()
  {
    BComplex p = getParent();
    while (p != null && !(p instanceof BDeviceNetwork)) p = p.getParent();
    return (BDeviceNetwork)p;
  }
}
