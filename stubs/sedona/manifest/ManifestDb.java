package sedona.manifest;
// Stand-in for the Sedona library's manifest database (not the real one): kit manifests kept as
// sedona.home/manifests/<kit>/<kit>-<checksum>.xml.

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;
import sedona.Env;
import sedona.KitPart;

public class ManifestDb
{
  public static String[] listInstalledKits()
  {
    File[] f = dir().listFiles();
    Vector v = new Vector();
    for (int i = 0; f != null && i < f.length; i++)
    {
      if (f[i].isDirectory())
      {
        v.add(f[i].getName());
      }
    }
    String[] a = (String[])v.toArray(new String[0]);
    Arrays.sort(a);
    return a;
  }

  public static KitPart[] listInstalledParts(String kit)
  {
    String[] f = new File(dir(), kit).list();
    Vector v = new Vector();
    f = f == null ? new String[0] : f;
    Arrays.sort(f);
    for (int i = 0; i < f.length; i++)
    {
      if (f[i].matches(Pattern.quote(kit) + "-[0-9a-fA-F]{1,8}\\.xml"))
      {
        v.add(KitPart.parse(f[i].substring(0, f[i].length() - 4)));
      }
    }
    return (KitPart[])v.toArray(new KitPart[0]);
  }

  public static File toFile(KitPart p)
  {
    return new File(new File(dir(), p.name), p + ".xml");
  }

  static File dir()
  {
    return new File(Env.home, "manifests");
  }
}
