package javax.baja.control;
// Stand-in for the host's control points (not the real ones): a numeric point.

import javax.baja.sys.*;

public class BNumericPoint
  extends BControlPoint
{
  public static final Type TYPE = Sys.loadType(BNumericPoint.class);
  public Type getType() { return TYPE; }

  public BNumericPoint() { setOut(BDouble.make(0)); }
}
