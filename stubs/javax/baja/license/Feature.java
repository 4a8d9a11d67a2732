package javax.baja.license;
// Stand-in for the host's licensed feature (not the real one).
public interface Feature
{
  String getVendorName();
  String getFeatureName();
}
