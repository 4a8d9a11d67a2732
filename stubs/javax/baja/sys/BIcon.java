package javax.baja.sys;
// Stand-in for the host's icon reference (not the real one).
public final class BIcon extends BSimple
{
  public static final Type TYPE = Sys.loadType(BIcon.class);
  String s;

  BIcon(String s) { this.s = s; }
  public static BIcon make(String s) { return new BIcon(s); }
  public String toString() { return s; }
  public Type getType() { return TYPE; }
}
