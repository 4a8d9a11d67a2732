package javax.baja.alarm;
// Stand-in for the host's alarm service (not the real one): keeps routed records, answers a tiny query.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.collection.BICollection;
import javax.baja.sys.*;

public class BAlarmService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  public Type getType() { return TYPE; }

  public BAlarmClass lookupAlarmClass(String name)
  {
    Property p = name == null ? null : getProperty(name);
    BValue v = p == null ? null : get(p);
    return v instanceof BAlarmClass ? (BAlarmClass)v : defaultClass;
  }

  public synchronized void routeAlarm(BAlarmRecord r)
  {
    // Routing here only stores a copy keyed by uuid, so routing a record again replaces its entry;
    // nothing reaches the alarm class's recipients as in the host's service.
    records.put(r.getUuid(), r.newCopy(true));
  }

  // Only "select *" with an optional "where sourceState (!=|=) alarm:SourceState.<tag>".
  public synchronized BICollection bql(String query)
  {
    Matcher m = QUERY.matcher(query.trim());
    if (!m.matches()) throw new BajaRuntimeException("Unsupported query: " + query);
    ArrayList list = new ArrayList();
    for (Object o : records.values())
    {
      BAlarmRecord r = (BAlarmRecord)o;
      if (m.group(1) == null || r.getSourceState().getTag().equals(m.group(2)) == m.group(1).equals("="))
        list.add(r);
    }
    return new Result(list.toArray());
  }

  static final class Result
    extends BObject
    implements BICollection
  {
    public static final Type TYPE = Sys.loadType(Result.class);
    public Type getType() { return TYPE; }

    Result(Object[] a) { this.a = a; }

    public Cursor cursor()
    {
      return new Cursor()
      {
        public boolean next() { return ++i < a.length; }
        public BObject get() { return (BObject)a[i]; }
        int i = -1;
      };
    }

    private final Object[] a;
  }

  private static final Pattern QUERY = Pattern.compile("select\\s+\\*(?:\\s+where\\s+sourceState\\s*(!=|=)\\s*alarm:SourceState\\.(\\w+))?");
  private static final BAlarmClass defaultClass = new BAlarmClass();
  private final LinkedHashMap records = new LinkedHashMap();
}
