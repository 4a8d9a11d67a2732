package javax.baja.sys;
// Stand-in for the host's component (not the real one): lifecycle, dynamic slots, actions.
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;

public class BComponent extends BComplex
{
  public static final Type TYPE = Sys.loadType(BComponent.class);
  volatile boolean running;
  int subs;

  public Type getType() { return TYPE; }
  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void changed(Property p, Context cx) {}
  public void renamed(Property p, String oldName, Context cx) {}
  public void childParented(Property p, BValue child, Context cx) {}
  public void childUnparented(Property p, BValue child, Context cx) {}
  public void subscribed() {}
  public void unsubscribed() {}
  public boolean isRunning() { return running; }
  public boolean isParentLegal(BComponent parent) { return true; }
  public AgentList getAgents(Context cx) { return new AgentList(); }
  public BOrd getNavOrd() { return BOrd.make("station:|slot:" + getSlotPath()); }
  public String toPathString() { return getSlotPath(); }
  public boolean isSubscribed() { return subs > 0; }
  public synchronized void subscribe() { if (subs++ == 0) subscribed(); }
  public synchronized void unsubscribe() { if (subs > 0 && --subs == 0) unsubscribed(); }
  public static Action newAction(int f, BFacets x) { return new Action(f, null, x); }
  public static Action newAction(int f, BValue p, BFacets x) { return new Action(f, p, x); }

  public String getSlotPath()
  {
    StringBuffer s = new StringBuffer();
    for (BComplex c = this; c.parent != null; c = c.parent)
      s.insert(0, "/" + c.getName());
    return s.length() == 0 ? "/" : s.toString();
  }

  // m: 0 start, 1 stop, 2 steady state; children in slot order (frozen, then dynamic)
  void walk(int m)
  {
    if (m == 0) running = true;
    try
    {
      if (m == 0) started();
      else if (m == 1) stopped();
      else atSteadyState();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    Property[] p = getPropertiesArray();
    for (int i = 0; i < p.length; i++)
    {
      BValue v = get(p[i]);
      if (v instanceof BComponent && ((BComponent)v).running == (m != 0)) ((BComponent)v).walk(m);
    }
    if (m == 1) running = false;
  }

  public Property add(String name, BValue v)
  {
    Property p;
    synchronized (this)
    {
      String b = name == null ? "item" : name;
      // A name that is already in use gets a numeric suffix in this stub, where Niagara's add
      // throws DuplicateSlotException.
      for (int i = 1; name == null || getProperty(name) != null; i++) name = b + i;
      p = addDyn(name, 0, v, null);
    }
    childParented(p, v, null);
    if (running && v instanceof BComponent)
    {
      ((BComponent)v).walk(0);
      BStation s = Sys.getStation();
      if (s != null && s.isSteadyState()) ((BComponent)v).walk(2);
    }
    return p;
  }

  public void remove(String name)
  {
    Property p = getProperty(name);
    if (p != null) remove(p);
  }

  public void remove(Property p)
  {
    if (!p.dyn) throw new BajaRuntimeException("Frozen slot: " + p.name);
    BValue v = get(p);
    if (!props.remove(p)) return;
    vals.remove(p);
    if (v instanceof BComplex) ((BComplex)v).parent = null;
    childUnparented(p, v, null);
    if (v instanceof BComponent && ((BComponent)v).running) ((BComponent)v).walk(1);
  }

  public void rename(Property p, String n)
  {
    if (!p.dyn || getProperty(n) != null) throw new BajaRuntimeException("Cannot rename " + p.name);
    String o = p.name;
    p.name = n;
    renamed(p, o, null);
  }

  public BValue invoke(Action a, BValue arg, Context cx)
  {
    String n = "do" + Character.toUpperCase(a.name.charAt(0)) + a.name.substring(1);
    Method m = null;
    int r = 4;
    for (Method x : getClass().getMethods())
    {
      String s = "";
      for (Class t : x.getParameterTypes())
        s += t == Context.class ? "C" : BValue.class.isAssignableFrom(t) ? "V" : "?";
      int k = Arrays.asList("VC", "V", "C", "").indexOf(s);
      if (x.getName().equals(n) && k >= 0 && k < r)
      {
        m = x;
        r = k;
      }
    }
    if (m == null) throw new BajaRuntimeException("No method " + n);
    try
    {
      m.setAccessible(true);
      return (BValue)m.invoke(this, new Object[][] { { arg, cx }, { arg }, { cx }, {} }[r]);
    }
    catch (Exception e)
    {
      Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      throw new BajaRuntimeException(t);
    }
  }
}
