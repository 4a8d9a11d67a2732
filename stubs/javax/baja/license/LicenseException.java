package javax.baja.license;
// Stand-in for the host's licence error (not the real one).
import javax.baja.sys.BajaRuntimeException;

public class LicenseException extends BajaRuntimeException
{
  public LicenseException(String s) { super(s); }
}
