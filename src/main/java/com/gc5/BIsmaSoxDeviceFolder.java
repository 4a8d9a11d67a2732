/*
 * Device folder that keeps the owning Sox network's address map in step with its contents. Adding
 * or removing a device or a nested folder makes the network rebuild the map from its devices.
 * Removing a device first ends its comm session. Rebuild errors are printed and swallowed, so
 * these parenting callbacks never throw.
 */
package com.gc5;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BIsmaSoxDeviceFolder
    extends BDeviceFolder

{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxDeviceFolder.class);

////////////////////////////////////////////////////////////////
// Accessors
////////////////////////////////////////////////////////////////

  public final BIsmaSoxNetwork getSoxNetwork()
  {
    // The cast assumes the folder sits under a BIsmaSoxNetwork; any other network throws
    // ClassCastException.
    return (BIsmaSoxNetwork)getNetwork();
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void childParented(Property prop, BValue child, Context cx)
  {
    super.childParented(prop, child, cx);
  
    // Other child types hold no addresses, so they need no rebuild.
    if (child instanceof BIsmaSoxDevice || child instanceof BIsmaSoxDeviceFolder)
      rebuildAddressMap();
  }

  public void childUnparented(Property prop, BValue child, Context cx)
  {
    super.childUnparented(prop, child, cx);

    if (child instanceof BIsmaSoxDevice)
    {
      BIsmaSoxDevice d = (BIsmaSoxDevice)child;
      // The removed device's comm session is ended before the rebuild drops it from the address
      // map. A disabled device has no comm, so no session.
      if (d.comm() != null)
        d.getCommunicator().comm().endSession(d);
      rebuildAddressMap();
    }
    else if (child instanceof BIsmaSoxDeviceFolder)
    {
      // A removed folder may have held devices, so the map is rebuilt.
      rebuildAddressMap();
    }
  }

  void rebuildAddressMap()
  {
    try
    {
      // Invokes the network's action, whose handler returns early when the network is not running.
      getSoxNetwork().rebuildAddressMap();
    } 
    catch (Exception e)
    {   
      e.printStackTrace();
    }
  }

}
