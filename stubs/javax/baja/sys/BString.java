package javax.baja.sys;
// Stand-in for the host's string value (not the real one).
public final class BString extends BSimple
{
  public static final BString DEFAULT = new BString("");
  public static final Type TYPE = Sys.loadType(BString.class);
  String s;

  BString(String s) { this.s = s; }
  public static BString make(String s) { return new BString(s); }
  public String getString() { return s; }
  public String toString() { return s; }
  public Type getType() { return TYPE; }
}
