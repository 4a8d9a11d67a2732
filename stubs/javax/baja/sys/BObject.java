package javax.baja.sys;
// Stand-in for the host's root object (not the real one).
public abstract class BObject
{
  public abstract Type getType();
  public String toString(Context cx) { return toString(); }
}
