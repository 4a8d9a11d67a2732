package javax.baja.sys;
// Stand-in for the host's missing-service error (not the real one).
public class ServiceNotFoundException extends BajaRuntimeException
{
  public ServiceNotFoundException(String s) { super(s); }
}
