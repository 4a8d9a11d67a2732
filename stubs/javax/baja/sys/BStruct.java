package javax.baja.sys;
// Stand-in for the host's struct value (not the real one).
public class BStruct extends BComplex
{
  public static final Type TYPE = Sys.loadType(BStruct.class);
  public Type getType() { return TYPE; }
}
