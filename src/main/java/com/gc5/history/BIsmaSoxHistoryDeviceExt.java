package com.gc5.history;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxClient;

import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The device's history extension. Its client takes the file chunks that arrive while the alarm
 * extension is not reading.
 */
public class BIsmaSoxHistoryDeviceExt
  extends BHistoryDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxHistoryDeviceExt.class);

  public SoxClient getClient()
  {
    // Made on demand, as the alarm extension does.
    if (client == null)
      client = new SoxClient((BIsmaSoxDevice)getDevice());
    return client;
  }

  private SoxClient client;
}
