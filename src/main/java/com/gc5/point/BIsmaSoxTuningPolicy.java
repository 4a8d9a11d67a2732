package com.gc5.point;

import com.gc5.BIsmaSoxNetwork;

import javax.baja.driver.point.BTuningPolicy;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A tuning policy of the network. Any change is handed to every proxy point of every device.
 */
public class BIsmaSoxTuningPolicy
  extends BTuningPolicy
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxTuningPolicy.class);

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (!isRunning())
      return;
    BComplex c = getParent();
    while (c != null && !(c instanceof BIsmaSoxNetwork))
      c = c.getParent();
    if (c != null)
      ((BIsmaSoxNetwork)c).tuningChanged(this, cx);
  }
}
