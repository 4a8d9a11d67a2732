package javax.baja.sys;
// Stand-in for the host's number value base (not the real one).
public abstract class BNumber extends BSimple
{
  public abstract double getDouble();
  public long getLong() { return (long)getDouble(); }
  public int getInt() { return (int)getLong(); }
  public float getFloat() { return (float)getDouble(); }
}
