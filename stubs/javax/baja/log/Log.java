package javax.baja.log;
// Stand-in for the host's named log (not the real one): prints "NAME: text" to System.out.
import java.util.HashMap;

public class Log
{
  static HashMap logs = new HashMap();
  String name;

  Log(String n) { name = n; }
  public boolean isTraceOn() { return Boolean.getBoolean("baja.trace"); }
  public void trace(String s) { if (isTraceOn()) message(s); }
  public void message(String s) { System.out.println(name + ": " + s); }
  public void warning(String s) { message(s); }
  public void error(String s) { message(s); }

  public static synchronized Log getLog(String n)
  {
    Log l = (Log)logs.get(n);
    if (l == null) logs.put(n, l = new Log(n));
    return l;
  }

  public void error(String s, Throwable e)
  {
    message(s);
    e.printStackTrace(System.out);
  }
}
