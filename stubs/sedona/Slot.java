package sedona;
// Stand-in for the Sedona library's slot (not the real one): one property or action of a type.

public class Slot
{
  public static final int CONFIG = 1, ACTION = 2;
  public String name;
  public int id, typeId, flags;

  public boolean isAction()
  {
    return (flags & ACTION) != 0;
  }

  public boolean isConfig()
  {
    return (flags & CONFIG) != 0;
  }

  public boolean isRuntime()
  {
    return !isAction() && !isConfig();
  }
}
