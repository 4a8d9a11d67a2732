package javax.baja.naming;
// Stand-in for the host's list of ords (not the real one).
import java.util.Arrays;
import javax.baja.sys.*;

public final class BOrdList extends BSimple
{
  public static final Type TYPE = Sys.loadType(BOrdList.class);
  BOrd[] a;

  BOrdList(BOrd[] a) { this.a = a; }
  public static BOrdList make(BOrd o) { return new BOrdList(new BOrd[] { o }); }
  public static BOrdList make(BOrd[] a) { return new BOrdList((BOrd[])a.clone()); }
  public int size() { return a.length; }
  public BOrd get(int i) { return a[i]; }
  public String toString() { return Arrays.toString(a); }
  public Type getType() { return TYPE; }
}
