package javax.baja.sys;
// Stand-in for the host's int value (not the real one).
public final class BInteger extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);
  public static final Type TYPE = Sys.loadType(BInteger.class);
  int v;

  BInteger(int v) { this.v = v; }
  public static BInteger make(int v) { return new BInteger(v); }
  public long getLong() { return v; }
  public double getDouble() { return v; }
  public String toString() { return "" + v; }
  public Type getType() { return TYPE; }
}
