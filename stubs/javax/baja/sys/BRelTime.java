package javax.baja.sys;
// Stand-in for the host's duration value (not the real one).
public final class BRelTime extends BSimple
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final Type TYPE = Sys.loadType(BRelTime.class);
  long ms;

  BRelTime(long m) { ms = m; }
  public static BRelTime make(long m) { return new BRelTime(m); }
  public static BRelTime makeSeconds(int s) { return new BRelTime(s * 1000L); }
  public long getMillis() { return ms; }
  public int getSeconds() { return (int)(ms / 1000); }
  public String toString() { return ms + "ms"; }
  public Type getType() { return TYPE; }
}
