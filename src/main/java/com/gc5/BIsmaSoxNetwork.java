package com.gc5;

import com.gc5.core.BIsmaSoxCovScheduler;
import com.gc5.core.BIsmaSoxPollScheduler;
import com.gc5.job.BIsmaSoxLearnDevicesJob;
import com.gc5.point.BIsmaSoxTuningPolicy;
import com.gc5.point.BIsmaSoxTuningPolicyMap;
import com.gc5.util.LicenseUtil;
import com.gc5.worker.BIsmaSoxWorker;
import com.tridium.util.ComponentTreeCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.baja.agent.AgentList;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.history.BHistoryNetworkExt;
import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.file.FileUtil;
import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.IFuture;

import sedona.Env;
import sedona.KitPart;
import sedona.manifest.ManifestDb;

/**
 * BIsmaSoxNetwork is the device network manager for the ISMA driver and communications.
 */
public class BIsmaSoxNetwork extends BDeviceNetwork {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "tuningPolicies"

  /**
   * Slot for the {@code tuningPolicies} property.
   * collection of tuning profiles
   * @see com.gc5.BIsmaSoxNetwork#getTuningPolicies
   * @see com.gc5.BIsmaSoxNetwork#setTuningPolicies
   */
  public static final Property tuningPolicies = newProperty(0, new BIsmaSoxTuningPolicyMap(), null);

  /**
   * Get the {@code tuningPolicies} property.
   * collection of tuning profiles
   * @see com.gc5.BIsmaSoxNetwork#tuningPolicies
   */
  public BTuningPolicyMap getTuningPolicies() { return (BTuningPolicyMap)get(tuningPolicies); }

  /**
   * Set the {@code tuningPolicies} property.
   * collection of tuning profiles
   * @see com.gc5.BIsmaSoxNetwork#tuningPolicies
   */
  public void setTuningPolicies(BTuningPolicyMap v) { set(tuningPolicies, v, null); }

  //endregion

  //region Property "dispatcher"

  /**
   * Slot for the {@code dispatcher} property.
   * @see com.gc5.BIsmaSoxNetwork#getDispatcher
   * @see com.gc5.BIsmaSoxNetwork#setDispatcher
   */
  public static final Property dispatcher = newProperty(4, new BIsmaSoxWorker(), null);

  /**
   * Get the {@code dispatcher} property.
   * @see com.gc5.BIsmaSoxNetwork#dispatcher
   */
  public BIsmaSoxWorker getDispatcher() { return (BIsmaSoxWorker)get(dispatcher); }

  /**
   * Set the {@code dispatcher} property.
   * @see com.gc5.BIsmaSoxNetwork#dispatcher
   */
  public void setDispatcher(BIsmaSoxWorker v) { set(dispatcher, v, null); }

  //endregion

  //region Property "pollScheduler"

  /**
   * Slot for the {@code pollScheduler} property.
   * @see com.gc5.BIsmaSoxNetwork#getPollScheduler
   * @see com.gc5.BIsmaSoxNetwork#setPollScheduler
   */
  public static final Property pollScheduler = newProperty(0, new BIsmaSoxPollScheduler(), null);

  /**
   * Get the {@code pollScheduler} property.
   * @see com.gc5.BIsmaSoxNetwork#pollScheduler
   */
  public BIsmaSoxPollScheduler getPollScheduler() { return (BIsmaSoxPollScheduler)get(pollScheduler); }

  /**
   * Set the {@code pollScheduler} property.
   * @see com.gc5.BIsmaSoxNetwork#pollScheduler
   */
  public void setPollScheduler(BIsmaSoxPollScheduler v) { set(pollScheduler, v, null); }

  //endregion

  //region Property "covScheduler"

  /**
   * Slot for the {@code covScheduler} property.
   * @see com.gc5.BIsmaSoxNetwork#getCovScheduler
   * @see com.gc5.BIsmaSoxNetwork#setCovScheduler
   */
  public static final Property covScheduler = newProperty(0, new BIsmaSoxCovScheduler(), null);

  /**
   * Get the {@code covScheduler} property.
   * @see com.gc5.BIsmaSoxNetwork#covScheduler
   */
  public BIsmaSoxCovScheduler getCovScheduler() { return (BIsmaSoxCovScheduler)get(covScheduler); }

  /**
   * Set the {@code covScheduler} property.
   * @see com.gc5.BIsmaSoxNetwork#covScheduler
   */
  public void setCovScheduler(BIsmaSoxCovScheduler v) { set(covScheduler, v, null); }

  //endregion

  //region Property "historyPolicies"

  /**
   * Slot for the {@code historyPolicies} property.
   * history extensions for driver
   * @see com.gc5.BIsmaSoxNetwork#getHistoryPolicies
   * @see com.gc5.BIsmaSoxNetwork#setHistoryPolicies
   */
  public static final Property historyPolicies = newProperty(0, new BHistoryNetworkExt(), null);

  /**
   * Get the {@code historyPolicies} property.
   * history extensions for driver
   * @see com.gc5.BIsmaSoxNetwork#historyPolicies
   */
  public BHistoryNetworkExt getHistoryPolicies() { return (BHistoryNetworkExt)get(historyPolicies); }

  /**
   * Set the {@code historyPolicies} property.
   * history extensions for driver
   * @see com.gc5.BIsmaSoxNetwork#historyPolicies
   */
  public void setHistoryPolicies(BHistoryNetworkExt v) { set(historyPolicies, v, null); }

  //endregion

  //region Action "rebuildAddressMap"

  /**
   * Slot for the {@code rebuildAddressMap} action.
   * @see com.gc5.BIsmaSoxNetwork#rebuildAddressMap()
   */
  public static final Action rebuildAddressMap = newAction(20, null);

  /**
   * Invoke the {@code rebuildAddressMap} action.
   * @see com.gc5.BIsmaSoxNetwork#rebuildAddressMap
   */
  public void rebuildAddressMap() { invoke(rebuildAddressMap, null, null); }

  //endregion

  //region Action "submitDeviceDiscoveryJob"

  /**
   * Slot for the {@code submitDeviceDiscoveryJob} action.
   * @see com.gc5.BIsmaSoxNetwork#submitDeviceDiscoveryJob()
   */
  public static final Action submitDeviceDiscoveryJob = newAction(4, null);

  /**
   * Invoke the {@code submitDeviceDiscoveryJob} action.
   * @see com.gc5.BIsmaSoxNetwork#submitDeviceDiscoveryJob
   */
  public BOrd submitDeviceDiscoveryJob() { return (BOrd)invoke(submitDeviceDiscoveryJob, null, null); }

  //endregion

  //region Action "manifestManagement"

  /**
   * Slot for the {@code manifestManagement} action.
   * @see com.gc5.BIsmaSoxNetwork#manifestManagement(BString parameter)
   */
  public static final Action manifestManagement = newAction(0, BString.DEFAULT, null);

  /**
   * Invoke the {@code manifestManagement} action.
   * @see com.gc5.BIsmaSoxNetwork#manifestManagement
   */
  public BString manifestManagement(BString parameter) { return (BString)invoke(manifestManagement, parameter, null); }

  //endregion

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxNetwork.class);

  //endregion

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public Type getDeviceType()
  {
    return BIsmaSoxDevice.TYPE;
  }

  public Type getDeviceFolderType()
  {
    return BIsmaSoxDeviceFolder.TYPE;
  }
  
  public final Feature getLicenseFeature() { return LicenseUtil.getFeature("isma", "ismaSoxDriver"); }

//////////////////////////////////////////////////////////////////////////
// Lifecycle
//////////////////////////////////////////////////////////////////////////


  public void started()
    throws Exception
  {
    // Order matters: the base start runs first, then the properties template is written, then the
    // address map is built. getByAddressKey throws until that build has run.
    super.started();
    checkSedonaProperties();
    rebuildAddressMap();
  }
    
  public void stopped()
    throws Exception
  {
    super.stopped();
  }

  /**
   * Drops the legacy "worker" and "writeWorker" slots. Each removal has its own try, so a failure
   * on the first still lets the second run.
   */
  public void atSteadyState()
    throws Exception
  {
    super.atSteadyState();
        
    // Clean up legacy worker slots
    try
    {
      remove("worker");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      remove("writeWorker");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (!isRunning())
      return;
  }

  /**
   * Any rename triggers a full rebuild. The map is always rebuilt from getDevices() and never
   * patched.
   */
  public void renamed(Property p, String oldName, Context cx)
  {
    super.renamed(p, oldName, cx);
    rebuildAddressMap();
  }

  public AgentList getAgents(Context cx)
  {
    AgentList al = super.getAgents(cx);
    // Puts the sox device manager view first in the agent list.
    al.toTop("ismaSoxDriver:IsmaSoxDeviceManager");
    return al;
  }

//////////////////////////////////////////////////////////////////////////
// Address map
//////////////////////////////////////////////////////////////////////////

  public BIsmaSoxDevice getByAddressKey(Object addrKey)
  {
    // addrMap stays null until a rebuild has run while the network is running, so an early lookup
    // throws NotRunningException. An unknown key returns null.
    if (addrMap == null)
      throw new NotRunningException();
    return (BIsmaSoxDevice)addrMap.get(addrKey);
  }

  /**
   * When the network is not running, the previous map is kept as is.
   */
  public void doRebuildAddressMap()
  {
    if (!isRunning()) return;

    // A fresh map is filled and assigned at the end, so readers never see a half-built map.
    HashMap m = new HashMap();
    BDevice[] devices = getDevices();
    for(int i=0; i<devices.length; ++i)
    {
      BIsmaSoxDevice device = (BIsmaSoxDevice)devices[i];
      String key = null;
      try
      {
        // hashKey is the map key. A null key means no address is set.
        key = device.getAddress().hashKey();
      }
      catch (Exception e)
      {
        device.configFail("Invalid address: " + e);
        continue;
      }
      // The first device with a given key wins. Later devices with the same key get ping and
      // config failures and stay out of the map.
      if (key == null)
        device.configFail("Address not configured.");
      else if (m.get(key) != null)
      {
        device.pingFail("Duplicate Ip Address.");
        device.configFail("Duplicate Ip Address.");
      }
      else
      {
        // Only devices that reach this branch are marked configOk.
        m.put(key, device);
        device.configOk();
      }
    }
    addrMap = m;
  }

  /**
   * Handles a manifest management request: "list", "get kit" or "put kit" followed by the body.
   */
  public BString doManifestManagement(BString req)
    throws Exception
  {
    return BString.make(doManifestManagement(req.getString()));
  }
  
  /**
   * The first line holds the command and its args, split at the first space. The rest is the body.
   * For example "put k\nm" gives cmd "put", args "k" and body "m". A newline or space at index 0
   * is not treated as a separator, because the test is > 0. Unknown commands return "error".
   */
  private final String doManifestManagement(String reqStr)
    throws Exception
  {
    String cmd = reqStr;
    String args = "";
    String body = "";
    
    // first line is the command, the rest is the body
    int newline = reqStr.indexOf('\n');
    if (newline > 0) 
    {
      cmd = reqStr.substring(0, newline);
      body = reqStr.substring(newline+1);
    }
    
    // check if there is a command and a string of args 
    int space = cmd.indexOf(' ');
    if (space > 0)
    { 
      args = cmd.substring(space+1);
      cmd = cmd.substring(0, space);
    }
    
    if (cmd.equals("list"))
      return manifestList();
    else if (cmd.equals("get"))      
      return manifestGet(args);
    else if (cmd.equals("put"))      
      return manifestPut(args, body);
    return "error";
  }
  
  private final String manifestList() 
    throws Exception
  {
    String[] kits = ManifestDb.listInstalledKits();
    // 64 characters per kit only presizes the buffer. It is not a limit.
    StringBuffer buf = new StringBuffer(kits.length * 64);
    for (int i=0; i<kits.length; ++i)
    {
      // One line per kit: the name, then the hex checksum of each installed part, comma-separated.
      // A checksum of 255 is written as "ff". Kits with no installed parts are left out.
      KitPart[] parts = ManifestDb.listInstalledParts(kits[i]);
      if (parts.length == 0) continue;
      buf.append(kits[i]);
      for (int j=0; j<parts.length; ++j)
        buf.append(',').append(Integer.toHexString(parts[j].checksum));
      buf.append('\n');
    }
    return buf.toString();
  }
  
  private final String manifestGet(String kitName)
    throws Exception
  {
    KitPart p = KitPart.parse(kitName);
    File f = ManifestDb.toFile(p);
    return FileUtil.readString(f);
  }
  
  private final String manifestPut(String kitName, String manifest)
    throws Exception
  {
    KitPart p = KitPart.parse(kitName);
    File f = ManifestDb.toFile(p);    
    // Creates the parent directories so the first manifest for a kit can be written.
    f.getParentFile().mkdirs();    
    FileWriter out = new FileWriter(f);
    try
    {
      out.write(manifest);
    }
    finally
    {
      out.close();    
    }
    return "ok";
  }
  
//////////////////////////////////////////////////////////////////////////
// tuning changed
//////////////////////////////////////////////////////////////////////////

  public void tuningChanged(BIsmaSoxTuningPolicy tp, Context c)
  {
    // Uses a full tree walk, so devices nested in folders also receive the tuning change.
    BIsmaSoxDevice[] devices = getDeviceList();
    for (int i=0; i<devices.length; ++i)
      devices[i].tuningChanged(tp, c);
  }

  private final BIsmaSoxDevice[] getDeviceList()
  {
    Array list = new Array(BIsmaSoxDevice.class);
    // The cursor walks every descendant of the network, not just direct children.
    ComponentTreeCursor cursor = new ComponentTreeCursor(this, null);
    while(cursor.next(BIsmaSoxDevice.class))
      list.add(cursor.get());
    // trim returns an array of exactly the collected length.
    return (BIsmaSoxDevice[])list.trim();
  }

////////////////////////////////////////////////////////////////////////
// Job
////////////////////////////////////////////////////////////////////////
  
  public final IFuture dispatch(Runnable job)
  {
    // Alias for postAsync. The job runs on the dispatcher worker, and the returned future tracks
    // it.
    return postAsync(job);
  }
  
  public final IFuture postAsync(Runnable job)
  {
    return getDispatcher().post(job);
  }
  
  public BOrd doSubmitDeviceDiscoveryJob(Context context)
  {
    // The discovery job's ord is returned so the caller can follow the job.
    return (new BIsmaSoxLearnDevicesJob(this)).submit(context);
  }

  ////////////////////////////////////////////////////////////////
  // Sedona Properties
  ////////////////////////////////////////////////////////////////

  /**
   * Writes a commented-out sedona.properties template into the lib directory if none exists.
   */
  private final void checkSedonaProperties()
  {
    // Writes only when the file is missing, so an existing sedona.properties is never overwritten.
    File libF = new File(Env.home, "lib");
    File sedonaProperties = new File(libF, "sedona.properties");
    if (!sedonaProperties.exists())
    {
      // If one does not exist, signal what it should look like.
      PrintWriter ps = null;
      // Failures are printed, not thrown, so a missing or unwritable lib directory does not stop
      // the network from starting.
      try
      {
        if (!sedonaProperties.getParentFile().exists())
          sedonaProperties.getParentFile().mkdirs();
        ps = new PrintWriter(new FileOutputStream(sedonaProperties));
        // Every setting line is commented out, so the template documents the keys without changing
        // any behavior.
        ps.println("# Auto-generated by BIsmaSoxNetwork");
        ps.println("#dasp.idealMax         = 512");
        ps.println("#dasp.absMax           = 512");
        ps.println("#dasp.connectTimeout   = 30000");
        ps.println("#dasp.receiveTimeout   = 30000");
        ps.println("#dasp.sessionQueueMax  = 2000");
        ps.println("#dasp.socketQueueMax   = 10000");
        ps.println("#dasp.traceSend        = true");
        ps.println("#dasp.traceReceive     = true");
        ps.println("#dasp.sendRetry        = 1000");
        ps.flush();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (ps != null)
          ps.close();
      }
    }
  }

////////////////////////////////////////////////////////////////////////
// Instance Data
////////////////////////////////////////////////////////////////////////
  
  HashMap addrMap;  // address hash key ==> BIsmaSoxDevice
  
}
