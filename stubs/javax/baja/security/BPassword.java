package javax.baja.security;
// Stand-in for the host's password value (not the real one): shown masked.
import javax.baja.sys.*;

public final class BPassword extends BSimple
{
  public static final Type TYPE = Sys.loadType(BPassword.class);
  String s;

  BPassword(String s) { this.s = s; }
  public static BPassword make(String s) { return new BPassword(s); }
  public String getString() { return s; }
  public String encodeToString() { return s; }
  public String toString() { return "****"; }
  public Type getType() { return TYPE; }
}
