package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): whether an alarm is acknowledged.

import javax.baja.sys.*;

public final class BAckState
  extends BSimple
{
  public static final BAckState acked = new BAckState("acked");
  public static final BAckState unacked = new BAckState("unacked");
  public static final Type TYPE = Sys.loadType(BAckState.class);
  public Type getType() { return TYPE; }

  private BAckState(String tag) { this.tag = tag; }
  public String toString() { return tag; }

  private final String tag;
}
