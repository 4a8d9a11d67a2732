package javax.baja.sys;
// Stand-in for the host's slot (not the real one): a named property or action.
public class Slot
{
  String name;
  int flags;
  BFacets facets;
  boolean dyn;

  Slot(int f, BFacets x)
  {
    flags = f;
    facets = x == null ? BFacets.NULL : x;
  }

  public String getName() { return name; }
  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isProperty() { return this instanceof Property; }
  public boolean isAction() { return this instanceof Action; }
}
