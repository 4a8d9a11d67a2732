package javax.baja.sys;
// Stand-in for the host's runtime exception (not the real one).
public class BajaRuntimeException extends RuntimeException
{
  public BajaRuntimeException() {}
  public BajaRuntimeException(String s) { super(s); }
  public BajaRuntimeException(Throwable t) { super(t); }
  public BajaRuntimeException(String s, Throwable t) { super(s, t); }
}
