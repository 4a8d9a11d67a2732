package sedona;
// Stand-in for the Sedona library's schema (not the real one): the types of a list of kit parts,
// read from this stand-in's own manifest XML (kitManifest > type > slot).

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import sedona.manifest.ManifestDb;

public class Schema
{
  static final List TYPE_NAMES = Arrays.asList("void bool byte short int long float double Buf Str".split(" "));
  public KitPart[] parts;
  Vector types = new Vector();

  public static Schema load(KitPart[] parts)
    throws Exception
  {
    Schema s = new Schema();
    s.parts = parts;
    for (int k = 0; k < parts.length; k++)
    {
      File f = ManifestDb.toFile(parts[k]);
      if (!f.isFile())
      {
        throw new MissingKitManifestException("Missing kit manifest " + parts[k]);
      }
      NodeList tl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("type");
      for (int i = 0; i < tl.getLength(); i++)
      {
        Element te = (Element)tl.item(i);
        NodeList sl = te.getElementsByTagName("slot");
        Type t = new Type();
        t.name = te.getAttribute("name");
        t.kitName = parts[k].name;
        t.kitId = k;
        t.id = Integer.parseInt(te.getAttribute("id"));
        t.slots = new Slot[sl.getLength()];
        for (int j = 0; j < t.slots.length; j++)
        {
          Element se = (Element)sl.item(j);
          Slot x = t.slots[j] = new Slot();
          String fl = se.getAttribute("flags");
          x.name = se.getAttribute("name");
          x.id = j;
          x.typeId = TYPE_NAMES.indexOf(se.getAttribute("type"));
          x.flags = (fl.indexOf('c') >= 0 ? Slot.CONFIG : 0) | (fl.indexOf('a') >= 0 ? Slot.ACTION : 0);
          if (x.typeId < 0)
          {
            throw new Exception("Bad slot type in " + f + ": " + t + "." + x.name);
          }
        }
        s.types.add(t);
      }
    }
    return s;
  }

  public Type type(int kitId, int typeId)
  {
    for (int i = 0; i < types.size(); i++)
    {
      Type t = (Type)types.get(i);
      if (t.kitId == kitId && t.id == typeId)
      {
        return t;
      }
    }
    return null;
  }

  public Type type(String qname)
  {
    for (int i = 0; i < types.size(); i++)
    {
      if (types.get(i).toString().equals(qname))
      {
        return (Type)types.get(i);
      }
    }
    return null;
  }

  public static class MissingKitManifestException
    extends Exception
  {
    public MissingKitManifestException(String msg)
    {
      super(msg);
    }
  }
}
