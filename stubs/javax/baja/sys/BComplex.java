package javax.baja.sys;
// Stand-in for the host's slotted value (not the real one): frozen and dynamic properties.
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BComplex extends BValue
{
  List props = new CopyOnWriteArrayList();
  Map vals = Collections.synchronizedMap(new HashMap());
  BComplex parent;
  Property pip;

  public BComplex()
  {
    for (Slot s : Sys.slots(getClass()))
      if (s instanceof Property)
      {
        Property p = (Property)s;
        props.add(p);
        put(p, p.def instanceof BComplex ? p.def.newCopy() : p.def);
      }
  }

  public static Property newProperty(int f, BValue d, BFacets x) { return new Property(f, d, x); }
  public static Property newProperty(int f, boolean d, BFacets x) { return newProperty(f, BBoolean.make(d), x); }
  public static Property newProperty(int f, int d, BFacets x) { return newProperty(f, BInteger.make(d), x); }
  public static Property newProperty(int f, long d, BFacets x) { return newProperty(f, BLong.make(d), x); }
  public static Property newProperty(int f, double d, BFacets x) { return newProperty(f, BDouble.make(d), x); }
  public static Property newProperty(int f, String d, BFacets x) { return newProperty(f, BString.make(d), x); }

  public String getName() { return pip == null ? null : pip.name; }
  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return pip; }
  public Property[] getPropertiesArray() { return (Property[])props.toArray(new Property[0]); }
  public BValue get(Property p) { return (BValue)vals.get(p); }
  public String toString() { return getType().getTypeName(); }

  public Property getProperty(String n)
  {
    for (Property p : getPropertiesArray())
      if (p.name.equals(n)) return p;
    return null;
  }

  public BValue get(String n)
  {
    Property p = getProperty(n);
    return p == null ? null : get(p);
  }

  void put(Property p, BValue v)
  {
    vals.put(p, v);
    if (v instanceof BComplex)
    {
      ((BComplex)v).parent = this;
      ((BComplex)v).pip = p;
    }
  }

  Property addDyn(String n, int f, BValue v, BFacets x)
  {
    Property q = new Property(f, v, x);
    q.name = n;
    q.dyn = true;
    props.add(q);
    put(q, v);
    return q;
  }

  public void set(Property p, BValue v, Context cx)
  {
    BValue o = get(p);
    // This stub re-parents a complex value that already has a parent, where Niagara throws
    // AlreadyParentedException.
    put(p, v);
    if (o instanceof BComplex && o != v) ((BComplex)o).parent = null;
    if (this instanceof BComponent && (v instanceof BComplex || !Objects.equals(o, v)))
      ((BComponent)this).changed(p, cx);
  }

  public void set(Property p, BValue v) { set(p, v, null); }
  public void set(String n, BValue v) { set(getProperty(n), v, null); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BNumber)get(p)).getInt(); }
  public long getLong(Property p) { return ((BNumber)get(p)).getLong(); }
  public float getFloat(Property p) { return ((BNumber)get(p)).getFloat(); }
  public double getDouble(Property p) { return ((BNumber)get(p)).getDouble(); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public BValue newCopy(boolean exact)
  {
    BComplex c = (BComplex)Sys.make(getClass());
    Property[] p = getPropertiesArray();
    for (int i = 0; i < p.length; i++)
    {
      BValue v = get(p[i]);
      if (v != null) v = v.newCopy(exact);
      if (p[i].dyn) c.addDyn(p[i].name, p[i].flags, v, p[i].facets);
      else c.put(p[i], v);
    }
    return c;
  }
}
