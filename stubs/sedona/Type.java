package sedona;
// Stand-in for the Sedona library's component type (not the real one): a kit's type and its slots.

public class Type
{
  public String name, kitName;
  public int kitId, id;
  public Slot[] slots;

  public Slot slot(int i)
  {
    return i >= 0 && i < slots.length ? slots[i] : null;
  }

  public Slot slot(String name)
  {
    for (int i = 0; i < slots.length; i++)
    {
      if (slots[i].name.equals(name))
      {
        return slots[i];
      }
    }
    return null;
  }

  public String toString()
  {
    return kitName + "::" + name;
  }
}
