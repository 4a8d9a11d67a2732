package javax.baja.control;
// Stand-in for the host's control points (not the real ones): a string point.

import javax.baja.sys.*;

public class BStringPoint
  extends BControlPoint
{
  public static final Type TYPE = Sys.loadType(BStringPoint.class);
  public Type getType() { return TYPE; }
}
