package javax.baja.sys;
// Stand-in for the host's type (not the real one): a class and its frozen slots.
import java.util.ArrayList;

public class Type
{
  Class c;
  Slot[] slots;

  Type(Class c, Slot[] s)
  {
    this.c = c;
    slots = s;
  }

  public Class getTypeClass() { return c; }
  public boolean is(Type t) { return t.c.isAssignableFrom(c); }
  public Slot[] getSlots() { return slots; }
  public BObject getInstance() { return (BObject)Sys.make(c); }
  /**
   * Every type reports module baja in this stub, unlike Niagara type specs, which name the
   * declaring module.
   */
  public String toString() { return "baja:" + getTypeName(); }

  public String getTypeName()
  {
    String n = c.getSimpleName();
    return n.startsWith("B") ? n.substring(1) : n;
  }

  public Property[] getProperties()
  {
    ArrayList l = new ArrayList();
    for (int i = 0; i < slots.length; i++)
      if (slots[i] instanceof Property) l.add(slots[i]);
    return (Property[])l.toArray(new Property[l.size()]);
  }
}
