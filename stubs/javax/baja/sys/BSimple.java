package javax.baja.sys;
// Stand-in for the host's immutable value (not the real one); equality is on the encoded value.
public abstract class BSimple extends BValue
{
  public BValue newCopy(boolean exact) { return this; }
  public String encodeToString() { return toString(); }
  public int hashCode() { return encodeToString().hashCode(); }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && encodeToString().equals(((BSimple)o).encodeToString());
  }
}
