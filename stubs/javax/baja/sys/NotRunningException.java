package javax.baja.sys;
// Stand-in for the host's not-running error (not the real one).
public class NotRunningException extends BajaRuntimeException
{
  public NotRunningException() {}
  public NotRunningException(String s) { super(s); }
}
