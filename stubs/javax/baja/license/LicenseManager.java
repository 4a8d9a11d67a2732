package javax.baja.license;
// Stand-in for the host's licence manager (not the real one): refuses every feature.
public class LicenseManager
{
  public Feature getFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException("Feature not licensed: " + vendor + ":" + feature);
  }
}
