package javax.baja.sys;
// Stand-in for the host's absolute time (not the real one): millis plus a zone.
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import javax.baja.timezone.BTimeZone;

public final class BAbsTime extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0, null);
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  long ms;
  BTimeZone tz;

  BAbsTime(long m, BTimeZone z)
  {
    ms = m;
    tz = z;
  }

  public static BAbsTime make(long m) { return make(m, BTimeZone.getLocal()); }
  public static BAbsTime make(long m, BTimeZone z) { return new BAbsTime(m, z); }
  public static BAbsTime now() { return make(System.currentTimeMillis()); }
  public long getMillis() { return ms; }
  public boolean isAfter(BAbsTime t) { return ms > t.ms; }
  public boolean isBefore(BAbsTime t) { return ms < t.ms; }
  public Type getType() { return TYPE; }

  public String toString()
  {
    if (ms == 0) return "null";
    return ZonedDateTime.ofInstant(Instant.ofEpochMilli(ms), TimeZone.getTimeZone(tz.getId()).toZoneId())
      .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
  }
}
