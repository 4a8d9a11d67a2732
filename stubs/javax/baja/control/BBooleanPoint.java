package javax.baja.control;
// Stand-in for the host's control points (not the real ones): a boolean point.

import javax.baja.sys.*;

public class BBooleanPoint
  extends BControlPoint
{
  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
  public Type getType() { return TYPE; }

  public BBooleanPoint() { setOut(BBoolean.FALSE); }
}
