package javax.baja.security;
// Stand-in for the host's credentials value (not the real one).
import javax.baja.sys.*;

public final class BUsernameAndPassword extends BSimple
{
  public static final Type TYPE = Sys.loadType(BUsernameAndPassword.class);
  String user;
  BPassword pass;

  public BUsernameAndPassword(String u, String p)
  {
    user = u;
    pass = BPassword.make(p);
  }

  public String getUsername() { return user; }
  public BPassword getPassword() { return pass; }
  public String encodeToString() { return user + "\n" + pass.getString(); }
  public String toString() { return user; }
  public Type getType() { return TYPE; }
}
