package javax.baja.sys;
// Stand-in for the host's cursor (not the real one).
public interface Cursor
{
  boolean next();
  BObject get();
}
