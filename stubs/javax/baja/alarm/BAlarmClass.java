package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): which transitions need an ack.

import javax.baja.sys.*;

public class BAlarmClass
  extends BComponent
{
  public static final Property ackRequired = newProperty(0, BAlarmTransitionBits.make(BAlarmTransitionBits.TO_OFFNORMAL | BAlarmTransitionBits.TO_NORMAL), null);
  public static final Type TYPE = Sys.loadType(BAlarmClass.class);
  public Type getType() { return TYPE; }

  public BAlarmTransitionBits getAckRequired() { return (BAlarmTransitionBits)get(ackRequired); }
  public void setAckRequired(BAlarmTransitionBits v) { set(ackRequired, v, null); }
}
