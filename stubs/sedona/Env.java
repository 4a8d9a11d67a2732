package sedona;
// Stand-in for the Sedona library's environment (not the real one): the home folder and settings.

import java.io.File;

public class Env
{
  public static File home = new File(System.getProperty("sedona.home", "."));

  public static String getProperty(String key, String def)
  {
    return System.getProperty(key, def);
  }
}
