package javax.baja.sys;
// Stand-in for the host's facets (not the real one): an immutable key/value map.
import java.util.TreeMap;

public final class BFacets extends BSimple
{
  public static final BFacets NULL = new BFacets(new TreeMap());
  public static final Type TYPE = Sys.loadType(BFacets.class);
  TreeMap m;

  BFacets(TreeMap m) { this.m = m; }
  public static BFacets make(String k, String v) { return make(k, BString.make(v)); }
  public BObject get(String k) { return (BObject)m.get(k); }
  public String[] list() { return (String[])m.keySet().toArray(new String[0]); }
  public String toString() { return m.toString(); }
  public Type getType() { return TYPE; }

  public static BFacets make(String k, BObject v)
  {
    TreeMap m = new TreeMap();
    m.put(k, v);
    return new BFacets(m);
  }

  public static BFacets make(BFacets a, BFacets b)
  {
    TreeMap m = new TreeMap(a.m);
    m.putAll(b.m);
    return new BFacets(m);
  }
}
