package javax.baja.driver;
// Stand-in for the host's driver framework (not the real one): an extension under a device.

import javax.baja.sys.*;

public class BDeviceExt
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BDeviceExt.class);
  public Type getType() { return TYPE; }

  public BDevice getDevice()
  {
    BComplex p = getParent();
    while (p != null && !(p instanceof BDevice)) p = p.getParent();
    return (BDevice)p;
  }
}
