package javax.baja.naming;
// Stand-in for the host's ord (not the real one): slot paths and alarm queries only.
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.*;

public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final Type TYPE = Sys.loadType(BOrd.class);
  String s;

  BOrd(String s) { this.s = s; }
  public static BOrd make(String s) { return new BOrd(s); }
  public OrdTarget resolve() { return resolve(Sys.getStation()); }
  public String toString() { return s; }
  public Type getType() { return TYPE; }

  /**
   * Only ords containing "bql:" or "slot:" resolve in this stub, and a bql query is sent to the
   * base, which must be the alarm service; the host's ords also resolve other schemes, such as
   * files.
   */
  public OrdTarget resolve(BObject base)
  {
    int i = s.indexOf("bql:");
    if (i >= 0) return new OrdTarget((BObject)((BAlarmService)base).bql(s.substring(i + 4)));
    i = s.indexOf("slot:");
    if (i < 0) throw new BajaRuntimeException("Unsupported ord: " + s);
    BObject o = s.startsWith("station:") || base == null ? Sys.getStation() : base;
    String[] n = s.substring(i + 5).split("/");
    for (int j = 0; j < n.length; j++)
    {
      if (n[j].length() == 0) continue;
      o = o instanceof BComplex ? ((BComplex)o).get(n[j]) : null;
      if (o == null) throw new BajaRuntimeException("Unresolved ord: " + s);
    }
    return new OrdTarget(o);
  }
}
