package javax.baja.timezone;
// Stand-in for the host's time zone value (not the real one): wraps java.util.TimeZone.
import java.util.TimeZone;
import javax.baja.sys.*;

public final class BTimeZone extends BSimple
{
  public static final Type TYPE = Sys.loadType(BTimeZone.class);
  TimeZone tz;

  BTimeZone(TimeZone z) { tz = z; }
  public static BTimeZone getLocal() { return make(TimeZone.getDefault()); }
  public static BTimeZone make(TimeZone z) { return new BTimeZone(z); }
  public String getId() { return tz.getID(); }
  public int getUtcOffset() { return tz.getRawOffset(); }
  public String toString() { return getId(); }
  public Type getType() { return TYPE; }
}
