package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): a set of alarm transitions.

import javax.baja.sys.*;

public final class BAlarmTransitionBits
  extends BSimple
{
  public static final int TO_OFFNORMAL = 1;
  public static final int TO_FAULT = 2;
  public static final int TO_NORMAL = 4;
  public static final Type TYPE = Sys.loadType(BAlarmTransitionBits.class);
  public Type getType() { return TYPE; }

  public static BAlarmTransitionBits make(int bits) { return new BAlarmTransitionBits(bits); }
  private BAlarmTransitionBits(int bits) { this.bits = bits; }

  /**
   * This stub has no alert bit and no isToFault, which the host's class offers.
   */
  public boolean isToOffnormal() { return (bits & TO_OFFNORMAL) != 0; }
  public boolean isToNormal() { return (bits & TO_NORMAL) != 0; }
  public String toString() { return Integer.toString(bits); }

  private final int bits;
}
