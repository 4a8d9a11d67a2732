package javax.baja.sys;
// Stand-in for the host's value base (not the real one).
public abstract class BValue extends BObject
{
  public BValue newCopy() { return newCopy(false); }
  public abstract BValue newCopy(boolean exact);
}
