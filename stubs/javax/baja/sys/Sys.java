package javax.baja.sys;
// Stand-in for the host's system registry (not the real one): types, station, services.
import com.tridium.util.ComponentTreeCursor;
import java.lang.reflect.*;
import java.util.*;
import javax.baja.license.LicenseManager;

public class Sys
{
  static volatile BStation station;
  static Hashtable slots = new Hashtable();
  static LicenseManager lm = new LicenseManager();

  public static Type loadType(Class c) { return new Type(c, slots(c)); }
  public static BStation getStation() { return station; }
  public static LicenseManager getLicenseManager() { return lm; }

  public static BComponent getService(Type t)
  {
    if (station != null)
    {
      ComponentTreeCursor c = new ComponentTreeCursor(station, null);
      if (c.next(t.getTypeClass())) return c.get();
    }
    throw new ServiceNotFoundException(t.toString());
  }

  // Slots of c: the superclass's, then c's static Slot fields named after the field. Not cached
  // while c's static init is still running (a field is still null).
  static Slot[] slots(Class c)
  {
    Slot[] s = (Slot[])slots.get(c);
    if (s != null) return s;
    ArrayList l = new ArrayList();
    if (c.getSuperclass() != null) l.addAll(Arrays.asList(slots(c.getSuperclass())));
    boolean done = true;
    try
    {
      for (Field f : c.getDeclaredFields())
        if (Modifier.isStatic(f.getModifiers()) && Slot.class.isAssignableFrom(f.getType()))
        {
          f.setAccessible(true);
          Slot x = (Slot)f.get(null);
          done &= x != null;
          if (x == null) continue;
          x.name = f.getName();
          l.add(x);
        }
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }
    s = (Slot[])l.toArray(new Slot[0]);
    if (done) slots.put(c, s);
    return s;
  }

  static Object make(Class c)
  {
    try
    {
      Constructor k = c.getDeclaredConstructor();
      k.setAccessible(true);
      return k.newInstance();
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }
  }
}
