package sedona;
// Stand-in for the Sedona library's kit part (not the real one): a kit name and its checksum.

public class KitPart
{
  public String name;
  public int checksum;

  public KitPart(String name, int checksum)
  {
    this.name = name;
    this.checksum = checksum;
  }

  public static KitPart parse(String s)
  {
    int i = s.lastIndexOf('-');
    return new KitPart(s.substring(0, i), (int)Long.parseLong(s.substring(i + 1), 16));
  }

  public String toString()
  {
    return name + "-" + String.format("%08x", checksum);
  }
}
