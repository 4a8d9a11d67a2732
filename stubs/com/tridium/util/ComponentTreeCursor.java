/*
 * The Context argument is ignored; children are visited in their property order.
 */
package com.tridium.util;
// Stand-in for the host's tree walker (not the real one): depth-first pre-order below root.
import java.util.LinkedList;
import javax.baja.sys.*;

public class ComponentTreeCursor
{
  LinkedList todo = new LinkedList();
  BComponent cur;

  public ComponentTreeCursor(BComponent root, Context cx) { push(root); }
  public BComponent get() { return cur; }

  void push(BComponent c)
  {
    Property[] p = c.getPropertiesArray();
    for (int i = p.length - 1; i >= 0; i--)
    {
      BValue v = c.get(p[i]);
      if (v instanceof BComponent) todo.addFirst(v);
    }
  }

  public boolean next()
  {
    cur = (BComponent)todo.poll();
    if (cur == null) return false;
    push(cur);
    return true;
  }

  public boolean next(Class c)
  {
    while (next())
      if (c.isInstance(cur)) return true;
    return false;
  }
}
