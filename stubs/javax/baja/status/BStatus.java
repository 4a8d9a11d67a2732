package javax.baja.status;
// Stand-in for the host's status flags value (not the real one).
import javax.baja.sys.*;

public final class BStatus extends BSimple
{
  /**
   * Only the first five status bits exist in this stub; Niagara's status also has overridden, null
   * and unacked-alarm bits.
   */
  public static final int DISABLED = 1, FAULT = 2, DOWN = 4, ALARM = 8, STALE = 16;
  public static final BStatus ok = new BStatus(0);
  public static final Type TYPE = Sys.loadType(BStatus.class);
  int bits;

  BStatus(int b) { bits = b; }
  public static BStatus make(int b) { return new BStatus(b); }
  public int getBits() { return bits; }
  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public Type getType() { return TYPE; }

  public String toString()
  {
    String[] n = { "disabled", "fault", "down", "alarm", "stale" };
    StringBuffer s = new StringBuffer("{");
    for (int i = 0; i < 5; i++)
      if ((bits & 1 << i) != 0) s.append(s.length() > 1 ? "," : "").append(n[i]);
    return bits == 0 ? "{ok}" : s.append('}').toString();
  }
}
