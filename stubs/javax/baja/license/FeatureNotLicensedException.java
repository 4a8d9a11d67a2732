package javax.baja.license;
// Stand-in for the host's unlicensed-feature error (not the real one).
public class FeatureNotLicensedException extends LicenseException
{
  public FeatureNotLicensedException(String s) { super(s); }
}
