package javax.baja.agent;
// Stand-in for the host's view agent list (not the real one).
import java.util.ArrayList;

public class AgentList
{
  ArrayList l = new ArrayList();

  public void add(String s) { l.add(s); }
  public String get(int i) { return (String)l.get(i); }
  public int size() { return l.size(); }

  public void toTop(String s)
  {
    l.remove(s);
    l.add(0, s);
  }
}
