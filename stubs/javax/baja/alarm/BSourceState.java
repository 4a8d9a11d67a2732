package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): the state of an alarm source.

import javax.baja.sys.*;

public final class BSourceState
  extends BSimple
{
  public static final BSourceState normal = new BSourceState("normal");
  public static final BSourceState offnormal = new BSourceState("offnormal");
  public static final BSourceState fault = new BSourceState("fault");
  public static final BSourceState alert = new BSourceState("alert");
  public static final Type TYPE = Sys.loadType(BSourceState.class);
  public Type getType() { return TYPE; }

  private BSourceState(String tag) { this.tag = tag; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  private final String tag;
}
