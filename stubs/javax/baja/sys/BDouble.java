package javax.baja.sys;
// Stand-in for the host's double value (not the real one).
public final class BDouble extends BNumber
{
  public static final Type TYPE = Sys.loadType(BDouble.class);
  double v;

  BDouble(double v) { this.v = v; }
  public static BDouble make(double v) { return new BDouble(v); }
  public double getDouble() { return v; }
  public String toString() { return "" + v; }
  public Type getType() { return TYPE; }
}
