package javax.baja.sys;
// Stand-in for the host's boolean value (not the real one).
public final class BBoolean extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final Type TYPE = Sys.loadType(BBoolean.class);
  boolean b;

  BBoolean(boolean b) { this.b = b; }
  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }
  public boolean getBoolean() { return b; }
  public String toString() { return "" + b; }
  public Type getType() { return TYPE; }
}
