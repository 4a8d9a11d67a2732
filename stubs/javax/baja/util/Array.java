package javax.baja.util;
// Stand-in for the host's typed growable array (not the real one).
import java.util.ArrayList;

public class Array
{
  Class c;
  ArrayList l = new ArrayList();

  public Array(Class c) { this.c = c; }
  public void add(Object o) { l.add(o); }
  public Object get(int i) { return l.get(i); }
  public int size() { return l.size(); }
  public Object[] trim() { return l.toArray((Object[])java.lang.reflect.Array.newInstance(c, l.size())); }
}
