package javax.baja.timezone;
// Stand-in for the host's time zone database (not the real one): the JDK's zones.
import java.util.TimeZone;

public class TimeZoneDatabase
{
  public static BTimeZone getTimeZone(String id)
  {
    TimeZone z = TimeZone.getTimeZone(id);
    return z.getID().equals(id) ? BTimeZone.make(z) : null;
  }
}
