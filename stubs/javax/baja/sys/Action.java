package javax.baja.sys;
// Stand-in for the host's action slot (not the real one).
public class Action extends Slot
{
  BValue param;

  Action(int f, BValue p, BFacets x)
  {
    super(f, x);
    param = p;
  }

  public BValue getParameterDefault() { return param; }
}
