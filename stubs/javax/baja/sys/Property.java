package javax.baja.sys;
// Stand-in for the host's property slot (not the real one).
public class Property extends Slot
{
  BValue def;

  Property(int f, BValue d, BFacets x)
  {
    super(f, x);
    def = d;
  }

  public BValue getDefaultValue() { return def; }
}
