package javax.baja.util;
// Stand-in for the host's int-keyed map (not the real one).
import java.util.HashMap;
import java.util.Iterator;

public class IntHashMap
{
  HashMap m = new HashMap();

  public Object get(int k) { return m.get(k); }
  public Object put(int k, Object v) { return m.put(k, v); }
  public Object remove(int k) { return m.remove(k); }
  public int size() { return m.size(); }
  public Iterator iterator() { return m.values().iterator(); }
  public void clear() { m.clear(); }
}
