/*
 * Loads a schema from the first part of each installed kit and parses the app file into components
 * keyed by id, with their config and runtime values encoded once per load. It then serves requests
 * on one daemon thread and polls the file on another. handle and reload are both synchronized, so
 * a reload never swaps the app while a reply is being built. A reply carries the request's tag and
 * is sent before any events or file chunks queued for it.
 */
package device;
// Stand-in for a controller that speaks Sox over DASP (not a real device): serves the kits
// installed under sedona.home, an app read from a text file and the files of one folder.
// App file, one component a line ('#' starts a comment, parent '-' for the root):
//   id parent name kit::Type slot=value ...   e.g. "0 - app sys::App", "1 0 ai1 control::NumericPoint out=21.5"
// Values by slot name, no spaces (bool true/false/null, Buf as hex); slots not given are 0/false/"".
// The file is re-read when it changes; subscribed sessions then get 'e' events for changed values.

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.*;
import sedona.*;
import sedona.dasp.*;
import sedona.manifest.ManifestDb;

public class SoxDevice
{
  int port;
  String user, pass, platformId;
  File appFile, filesDir;
  DaspSocket sock;
  Schema schema;
  TreeMap app;
  Vector subscribers = new Vector();
  long modified, length;

  public SoxDevice(int port, String user, String pass, File appFile, File filesDir, String platformId)
  {
    this.port = port;
    this.user = user;
    this.pass = pass;
    this.appFile = appFile;
    this.filesDir = filesDir;
    this.platformId = platformId;
  }

  public static void main(String[] a)
    throws Exception
  {
    SoxDevice d = new SoxDevice(Integer.parseInt(a[0]), a[1], a[2], new File(a[3]), new File(a[4]), a[5]);
    d.start();
    System.out.println("SoxDevice " + a[5] + " listening on UDP port " + d.port());
    Thread.currentThread().join();
  }

  public void start()
    throws Exception
  {
    Vector parts = new Vector();
    String[] kits = ManifestDb.listInstalledKits();
    for (int i = 0; i < kits.length; i++)
    {
      KitPart[] p = ManifestDb.listInstalledParts(kits[i]);
      if (p.length > 0)
      {
        parts.add(p[0]);
      }
    }
    schema = Schema.load((KitPart[])parts.toArray(new KitPart[0]));
    load();
    sock = DaspSocket.open(port, (u, p) -> user.equals(u) && pass.equals(p), 64);
    port = sock.port();
    daemon(() -> serve());
    daemon(() -> watch());
  }

  public int port()
  {
    return port;
  }

  public void close()
  {
    sock.close();
  }

  static void daemon(Runnable r)
  {
    Thread t = new Thread(r, "SoxDevice");
    t.setDaemon(true);
    t.start();
  }

  void load()
    throws Exception
  {
    TreeMap m = new TreeMap();
    modified = appFile.lastModified();
    length = appFile.length();
    BufferedReader r = new BufferedReader(new FileReader(appFile));
    for (String l; (l = r.readLine()) != null; )
    {
      String[] t = l.replaceAll("#.*", "").trim().split("\\s+");
      if (t[0].length() == 0)
      {
        continue;
      }
      Comp c = new Comp();
      try
      {
        c.id = Integer.parseInt(t[0]);
        c.parent = t[1].equals("-") ? 0xFFFF : Integer.parseInt(t[1]);
        c.name = t[2];
        if ((c.type = schema.type(t[3])) == null)
        {
          throw new Exception("unknown type");
        }
        for (int i = 4; i < t.length; i++)
        {
          int e = t[i].indexOf('=');
          c.vals.put(t[i].substring(0, e), t[i].substring(e + 1));
        }
        c.c = encode(c, true);
        c.r = encode(c, false);
      }
      catch (Exception e)
      {
        r.close();
        throw new Exception("Bad line in " + appFile + ": " + l + " (" + e + ")");
      }
      m.put(c.id, c);
    }
    r.close();
    app = m;
  }

  static byte[] encode(Comp c, boolean config)
  {
    Buf b = new Buf();
    for (int i = 0; i < c.type.slots.length; i++)
    {
      Slot s = c.type.slots[i];
      if (!s.isAction() && s.isConfig() == config)
      {
        value(b, c, s);
      }
    }
    return b.trim();
  }

  static void value(Buf b, Comp c, Slot s)
  {
    String v = (String)c.vals.getOrDefault(s.name, "");
    double d = s.typeId > 1 && s.typeId < 8 && v.length() > 0 ? Double.parseDouble(v) : 0;
    switch (s.typeId)
    {
      case 1: b.u1(v.equals("true") ? 1 : v.equals("null") ? 2 : 0); break;
      case 2: b.u1((int)d); break;
      case 3: b.u2((int)d); break;
      case 4: b.i4((int)d); break;
      case 5: b.i8(v.length() > 0 ? Long.parseLong(v) : 0); break;
      case 6: b.f4((float)d); break;
      case 7: b.f8(d); break;
      case 8:
        b.u2(v.length() / 2);
        for (int i = 0; i + 1 < v.length(); i += 2)
        {
          b.u1(Integer.parseInt(v.substring(i, i + 2), 16));
        }
        break;
      case 9: b.u2(v.length() + 1); b.str(v); break;
    }
  }

  void serve()
  {
    while (!sock.isClosed())
    {
      try
      {
        DaspMessage m = sock.receive(500);
        if (m != null)
        {
          handle(m.session(), new Buf(m.payload()));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  synchronized void handle(DaspSession s, Buf in)
    throws Exception
  {
    int cmd = in.u1(), rn = in.u1();
    Buf b = msg(Character.toUpperCase(cmd), rn);
    Vector after = new Vector();
    try
    {
      // an unknown id, slot or command, or a short request, ends here with '!'
      if (cmd == 'v')
      {
        b.u1(schema.parts.length);
        for (int i = 0; i < schema.parts.length; i++)
        {
          b.str(schema.parts[i].name);
          b.i4(schema.parts[i].checksum);
        }
      }
      else if (cmd == 'h')
      {
        b.u1(9);
        b.u2(platformId.length() + 1);
        b.str(platformId);
      }
      else if (cmd == 'c')
      {
        Comp c = comp(in.u2());
        int w = in.u1();
        b = values('C', rn, c, w);
        if (w == 't')
        {
          b.u1(c.type.kitId);
          b.u1(c.type.id);
          b.str(c.name);
          b.u2(c.parent);
          b.u1(0xFF);
          Buf k = new Buf();
          for (Iterator i = app.values().iterator(); i.hasNext(); )
          {
            Comp x = (Comp)i.next();
            if (x.parent == c.id)
            {
              k.u2(x.id);
            }
          }
          b.u1(k.size / 2);
          b.write(k.bytes, 0, k.size);
        }
      }
      else if (cmd == 'r')
      {
        Comp c = comp(in.u2());
        Slot sl = c.type.slot(in.u1());
        b.u2(c.id);
        b.u1(sl.id);
        b.u1(sl.typeId);
        value(b, c, sl);
      }
      else if (cmd == 's' || cmd == 'u')
      {
        // Each session's userData maps an id to its subscribed mask. Only bits 0x02 (config) and
        // 0x04 (runtime) lead to 'e' events here; other bits are stored but send nothing. 'u' does
        // not check that the ids exist.
        int mask = in.u1(), n = in.u1();
        int[] ids = new int[n];
        for (int i = 0; i < n; i++)
        {
          ids[i] = in.u2();
          if (cmd == 's')
          {
            comp(ids[i]);
          }
        }
        if (s.userData == null)
        {
          s.userData = new HashMap();
          subscribers.add(s);
        }
        Map subs = (Map)s.userData;
        for (int i = 0; i < n; i++)
        {
          int m = (Integer)subs.getOrDefault(ids[i], 0);
          subs.put(ids[i], cmd == 's' ? m | mask : m & ~mask);
          if (cmd == 's')
          {
            events(after, null, comp(ids[i]), mask);
          }
        }
        b.u1(n);
      }
      else if (cmd == 'f')
      {
        // Only whole-file reads are served, in chunks of at most 256 bytes. All chunks are sent
        // straight after the reply, with no pacing.
        if (!in.str().equals("r"))
        {
          throw new Exception();
        }
        File f = new File(filesDir, in.str()).getCanonicalFile();
        in.i4();
        int cs = Math.min(in.u2(), 256);
        if (cs == 0 || !f.isFile() || !f.getPath().startsWith(filesDir.getCanonicalPath() + File.separator))
        {
          throw new Exception();
        }
        byte[] d = Files.readAllBytes(f.toPath());
        b.i4(d.length);
        b.u2(cs);
        for (int i = 0; i * cs < d.length; i++)
        {
          Buf k = msg('k', 0xFF);
          int len = Math.min(cs, d.length - i * cs);
          k.u2(i);
          k.u2(len);
          k.write(d, i * cs, len);
          after.add(k);
        }
      }
      else
      {
        throw new Exception();
      }
    }
    catch (Exception e)
    {
      b = msg('!', rn);
      after.clear();
    }
    after.add(0, b);
    send(s, after);
  }

  static void send(DaspSession s, Vector out)
  {
    try
    {
      for (int i = 0; i < out.size(); i++)
      {
        s.send(((Buf)out.get(i)).bytes, 0, ((Buf)out.get(i)).size);
      }
    }
    catch (Exception e)
    {
      // the session is gone; its subscriptions are dropped on the next reload
    }
  }

  Comp comp(int id)
    throws Exception
  {
    Comp c = (Comp)app.get(id);
    if (c == null)
    {
      throw new Exception("No component " + id);
    }
    return c;
  }

  static Buf msg(int cmd, int rn)
  {
    Buf b = new Buf();
    b.u1(cmd);
    b.u1(rn);
    return b;
  }

  // u2 id, u1 what, then the values of that kind ('t' has none; any other kind throws: '!')
  static Buf values(int cmd, int rn, Comp c, int w)
  {
    Buf b = msg(cmd, rn);
    b.u2(c.id);
    b.u1(w);
    byte[] v = w == 'c' ? c.c : w == 'r' ? c.r : w == 't' ? new byte[0] : null;
    b.write(v, 0, v.length);
    return b;
  }

  // an 'e' for each kind in mask whose values differ from old (all kinds when old is null)
  static void events(Vector out, Comp old, Comp c, int mask)
  {
    for (int k = 0; k < 2; k++)
    {
      int w = "cr".charAt(k);
      if ((mask & 2 << k) != 0 && (old == null || !Arrays.equals(k == 0 ? old.c : old.r, k == 0 ? c.c : c.r)))
      {
        out.add(values('e', 0xFF, c, w));
      }
    }
  }

  void watch()
  {
    while (!sock.isClosed())
    {
      try
      {
        Thread.sleep(Long.getLong("device.pollMillis", 500));
        if (appFile.lastModified() != modified || appFile.length() != length)
        {
          reload();
        }
      }
      catch (Exception e)
      {
        System.out.println("SoxDevice: app not reloaded: " + e);
      }
    }
  }

  synchronized void reload()
    throws Exception
  {
    TreeMap old = app;
    load();
    for (Iterator i = subscribers.iterator(); i.hasNext(); )
    {
      DaspSession s = (DaspSession)i.next();
      Vector out = new Vector();
      if (s.isClosed())
      {
        i.remove();
        continue;
      }
      for (Iterator j = ((Map)s.userData).entrySet().iterator(); j.hasNext(); )
      {
        Map.Entry e = (Map.Entry)j.next();
        Comp c = (Comp)app.get(e.getKey());
        if (c != null)
        {
          events(out, (Comp)old.get(e.getKey()), c, (Integer)e.getValue());
        }
      }
      send(s, out);
    }
  }

  static class Comp
  {
    int id, parent;
    String name;
    Type type;
    HashMap vals = new HashMap();
    byte[] c, r;
  }
}
