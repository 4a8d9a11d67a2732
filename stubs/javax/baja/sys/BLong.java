package javax.baja.sys;
// Stand-in for the host's long value (not the real one).
public final class BLong extends BNumber
{
  public static final Type TYPE = Sys.loadType(BLong.class);
  long v;

  BLong(long v) { this.v = v; }
  public static BLong make(long v) { return new BLong(v); }
  public long getLong() { return v; }
  public double getDouble() { return v; }
  public String toString() { return "" + v; }
  public Type getType() { return TYPE; }
}
