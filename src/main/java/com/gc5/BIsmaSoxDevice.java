/*
 * Represents one Sox device under a Sox network and keeps a local cache of the device's
 * components, fed by subscriptions, so proxy points can follow them. A ping sends an 'h' request
 * and stores the platform id from the reply. The first listener of a kind on a component reads the
 * component ('c') and subscribes to it ('s'). The last listener to leave unsubscribes ('u').
 * Incoming events go from receiveEvent through the network's dispatcher to doProcessUpdate. There
 * the alarm, schedule and time components are handled directly, and every other update is applied
 * to the cache and passed to the listening extensions. handlerMap holds one handler per component
 * id, and every access to it synchronizes on the map itself.
 */
package com.gc5;

import com.gc5.alarm.BIsmaSoxAlarmDeviceExt;
import com.gc5.clock.BIsmaSoxTimeSync;
import com.gc5.comm.SoxClient;
import com.gc5.comm.SoxComm;
import com.gc5.comm.SoxComponent;
import com.gc5.comm.SoxMsg;
import com.gc5.comm.SoxUtil;
import com.gc5.comm.TimeOutException;
import com.gc5.core.BIsmaSoxAddress;
import com.gc5.core.BIsmaSoxCommunicator;
import com.gc5.history.BIsmaSoxHistoryDeviceExt;
import com.gc5.job.BIsmaSoxLearnPointsJob;
import com.gc5.point.BIsmaSoxPointDeviceExt;
import com.gc5.point.BIsmaSoxProxyExt;
import com.gc5.point.BIsmaSoxTuningPolicy;
import com.gc5.schedule.BIsmaSoxScheduleDeviceExt;
import com.tridium.util.ComponentTreeCursor;

import java.util.Iterator;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.IntHashMap;

import sedona.dasp.DaspSession;

public class BIsmaSoxDevice
  extends BDevice
{
////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////
    
  public final static Property address = newProperty(64, BIsmaSoxAddress.DEFAULT, null);
  public BIsmaSoxAddress getAddress() { return (BIsmaSoxAddress)get(address); }
  public void setAddress(BIsmaSoxAddress v) { set(address, v, null); } 

  public final static Property credentials = 
    newProperty(0, new BUsernameAndPassword("admin", ""), null);
  public BUsernameAndPassword getCredentials() 
  { 
    return (BUsernameAndPassword)get(credentials); 
  }
  public void setCredentials(BUsernameAndPassword v)
  { 
    set(credentials, v, null); 
  }

  /**
   * The facet limits the chosen ord to targets of type baja:IFile.
   */
  public final static Property appFile = 
    newProperty(0, BOrd.make("file:^sedona/store"), BFacets.make("targetType", "baja:IFile"));
  public BOrd getAppFile() { return (BOrd)get(appFile); }
  public void setAppFile(BOrd v) { set(appFile, v, null); }  

  /**
   * Filled in by doPing from the 'H' reply.
   */
  public final static Property platformId = newProperty(5, "", null);
  public String getPlatformId() { return getString(platformId); }
  public void setPlatformId(String v) { setString(platformId, v, null); }
  
  public final static Property timeSync = newProperty(0, new BIsmaSoxTimeSync(), null);
  public BIsmaSoxTimeSync getTimeSync() { return (BIsmaSoxTimeSync)get(timeSync); }
  public void setTimeSync(BIsmaSoxTimeSync v) { set(timeSync, v, null); }
 
  public final static Property communicator = 
    newProperty(4, new BIsmaSoxCommunicator(), null);
  public BIsmaSoxCommunicator getCommunicator() { return (BIsmaSoxCommunicator)get(communicator); }
  public void setCommunicator(BIsmaSoxCommunicator v) { set(communicator, v, null); }

  public final static Property points = newProperty(0, new BIsmaSoxPointDeviceExt(), null);
  public BIsmaSoxPointDeviceExt getPoints() { return (BIsmaSoxPointDeviceExt)get(points); }
  public void setPoints(BIsmaSoxPointDeviceExt v) { set(points, v, null); }
 
  public final static Property histories = newProperty(0, new BIsmaSoxHistoryDeviceExt(), null);
  public BIsmaSoxHistoryDeviceExt getHistories() { return (BIsmaSoxHistoryDeviceExt)get(histories); }
  public void setHistories(BIsmaSoxHistoryDeviceExt v) { set(histories, v, null); }
 
  public final static Property alarms = newProperty(0, new BIsmaSoxAlarmDeviceExt(), null);
  public BIsmaSoxAlarmDeviceExt getAlarms() { return (BIsmaSoxAlarmDeviceExt)get(alarms); }
  public void setAlarms(BIsmaSoxAlarmDeviceExt v) { set(alarms, v, null); }
 
  public final static Property schedule = newProperty(0, new BIsmaSoxScheduleDeviceExt(), null);
  public BIsmaSoxScheduleDeviceExt getSchedule() { return (BIsmaSoxScheduleDeviceExt)get(schedule); }
  public void setSchedule(BIsmaSoxScheduleDeviceExt v) { set(schedule, v, null); }
 
////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////
  
  public final static Action submitPointDiscoveryJob = newAction(4, null);
  /**
   * The framework routes this to doSubmitPointDiscoveryJob, which returns the job's ord, or null
   * if the device is in fatal fault.
   */
  public BOrd submitPointDiscoveryJob() { return (BOrd)invoke(submitPointDiscoveryJob, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxDevice.class);
 
  /**
   * Gives the name followed by the address in brackets, as name[address].
   */
  public String toString(Context cx) 
  { 
    return new StringBuffer()
      .append(getName())
      .append('[')
      .append(getAddress())
      .append(']')
      .toString();
  }

  /**
   * The cast holds because getNetworkType declares BIsmaSoxNetwork as the parent type.
   */
  public final BIsmaSoxNetwork getSoxNetwork() { return (BIsmaSoxNetwork)getNetwork(); }
  
  public Type getNetworkType() { return BIsmaSoxNetwork.TYPE; }
  
////////////////////////////////////////////////////////////////
// Service
////////////////////////////////////////////////////////////////
  
  public void started()
    throws Exception
  {
    super.started();      
  }
  
  public void stopped()
    throws Exception
  {
    // getDaspSession returns null when there is no comm, so a disabled device skips the close.
    DaspSession s = getDaspSession();
    if(s != null && !s.isClosed())
      s.close();
    super.stopped();
  }
  
////////////////////////////////////////////////////////////////
// MISC
////////////////////////////////////////////////////////////////
  
  public void changed(Property prop, Context cx)
  {
    super.changed(prop, cx);
    // Changes that arrive before the device runs are ignored, so neither the address map nor comm
    // is touched.
    if(!isRunning())
      return; 
    // A new address needs the network's address map rebuilt before the ping, because the ping
    // reaches the device by that address.
    if(prop.getName().equals("address")){
      rebuildAddressMap();
      ping();   
    }
    else if(prop.equals(status)){
      try{
        if(this.isDisabled()){
          if(getCommunicator().comm() != null){
            getCommunicator().stopComm();
          }  
        }else{
          if(getCommunicator().comm() == null){
            getCommunicator().startComm();
          }  
        }
      }catch(Exception ex){
        ex.printStackTrace();
      }
    }
  }

  public void rebuildAddressMap()
  {
    // Errors are only printed, so callers such as changed continue to the ping.
    try{
      getSoxNetwork().rebuildAddressMap();             
    }catch(Exception ex){
      ex.printStackTrace();
    }    
  }
  
  public DaspSession getDaspSession()
  {
    // A disabled device has no comm, so no session.
    if(comm() == null)
      return null;
    return comm().getSession(this);
  }

////////////////////////////////////////////////////////////////
// Ping 
////////////////////////////////////////////////////////////////

  public IFuture postPing()
  {
    // The ping runs on the caller's thread, and null is returned because no future is created.
    doPing();
    return null;
  }

  public void doPing()
  {
    // Every outcome ends in pingOk or pingFail. A timeout reports "No Response", and any other
    // exception reports its own text.
    try{
        DaspSession s = comm().getSession(this);    
        if(s == null){
          pingFail("Session not created.");        
        }
        else if(s.isClosed()){
          pingFail("Session closed.");        
        }
        else{
            try{
                // The reply to request 'h' with code 'H' carries the platform id, read with the
                // third byte as its value type. Any other code is reported as an outdated Sox kit
                // on the device.
                SoxMsg req = SoxMsg.make('h');      
                SoxMsg res = this.getCommunicator().comm().sendRequest(this, req);
                // replyNum is read only to move past it to the value type.
                int cmd = res.read();
                int replyNum = res.read();
                int valueType = res.read();
                if(cmd == 'H'){  
                    this.setPlatformId(res.readValue(valueType).toString());
                    pingOk();                         
                }
                else{
                    pingFail("Please upgrade Sox kit in the Device.");
                }  
                
            }catch(TimeOutException to){
                pingFail("No Response.");    
                to.printStackTrace();
            }                    
        }      
    }catch(Exception ex){
        pingFail(ex.toString()); 
        ex.printStackTrace(); 
    }
  }
  
////////////////////////////////////////////////////////////////
// Session Management
////////////////////////////////////////////////////////////////
  
  public void resubscribe()
    throws Exception
  {
    // Subscriptions are re-sent for every component whose handler still has listeners, each kind
    // separately.
    getCommunicator().getLog().trace("Resubscribe device : [" + this.getName() + "]");

    // Each handler adds at most one id to each array, so sizing both by the handler count, under
    // the same lock as the copy, cannot overflow.
    int[] runtimeIds;
    int[] configIds;
    int runtimeCount = 0;
    int configCount = 0;
    
    // Make copy of subscribe list now
    synchronized(handlerMap){
      runtimeIds = new int[handlerMap.size()];
      configIds = new int[handlerMap.size()];
      for(Iterator it = handlerMap.iterator(); it.hasNext();){
        ComponentEventHandler h = (ComponentEventHandler)it.next();      
        getCommunicator().getLog().trace("COV " + h + ": runtimes=" + h.isSubscribed(true) + ": configs=" + h.isSubscribed(false));
        if(h.isSubscribed(true)){
          runtimeIds[runtimeCount++] = h.componentId;
        }
        if(h.isSubscribed(false)){
          configIds[configCount++] = h.componentId; 
        }  
      }
    }
    // And re-subscribe to all.     
    for(int i = 0; i < runtimeCount; i++){
      sendSubscribe(runtimeIds[i], true);
    }
    for(int i = 0; i < configCount; i++){
      sendSubscribe(configIds[i], false);
    }
  }
  
  public void messageReceived()
  {
    try{
      // Any message from the device counts as proof it is alive, so it resets the ping state
      // without a ping.
      pingOk();      
    }
    catch(Throwable ex){
      ex.printStackTrace();
    }
  }
  
  public SoxComm comm() 
  { 
    return getCommunicator().comm();
  }
  
////////////////////////////////////////////////////////////////
//  Network Subscription
////////////////////////////////////////////////////////////////
  
  public final void proxyExtChanged(BIsmaSoxProxyExt ext, int compId, boolean isConfig)
  {
    // Removes the extension from the handler's list for that kind, but sends no 'u' to the device
    // even if it was the last listener.
    synchronized(handlerMap){
      ComponentEventHandler h = (ComponentEventHandler)handlerMap.get(compId);
      if(h != null){
        h.unsubscribe(ext, isConfig);
      }  
    }    
  }
  
  public final boolean watchPoint(BIsmaSoxProxyExt ext, Context cx)
    throws Exception
  {
    // Returns false when the device is not running or is disabled. Otherwise it returns
    // subscribe's result, which is true unless an exception is thrown.
    if(!isRunning())
        return false;
    else if(!getEnabled()) 
      return false;
    else
      return subscribe(ext);
  }

  public final void unwatchPoint(BIsmaSoxProxyExt extension, Context cx)
  {
    // Nothing is removed while the device is not running.
    if(! isRunning())
        return;
    unsubscribe(extension);
  }  

  private final void sendSubscribe(int compId, boolean cfg)
    throws Exception
  {  
    getCommunicator().getLog().trace("sendSubscribe device:" + this.getName() + " component:" + compId + (cfg ? " configs" : " runtimes"));

    // The request is 's', then a mask byte (2 for configs, 4 for runtimes), a count of 1 and the
    // two-byte component id. The three response bytes are read and discarded.
    SoxMsg msg = SoxMsg.make('s');
    msg.u1(cfg ? 2 : 4);
    msg.u1(1);
    msg.u2(compId);
    
    SoxMsg rsp = comm().sendRequest(this, msg);
    // Skip the response header
    rsp.u1();
    rsp.u1();
    rsp.u1();
  }
  
  private final void sendUnsubscribe(int compId, boolean cfg)
    throws Exception
  {  
    getCommunicator().getLog().trace("sendUnsubscribe device:" + this.getName() + " component:" + compId + (cfg ? " configs" : " runtimes"));

    // Send SoX Command
    SoxMsg msg = SoxMsg.make('u');
    msg.u1(cfg ? 2 : 4);
    msg.u1(1);
    msg.u2(compId);
    
    // Same layout as sendSubscribe with 'u'; the response is not read.
    comm().sendRequest(this, msg);
  }
  
  private final boolean subscribe(BIsmaSoxProxyExt ext)
    throws Exception
  {  
    // Example: two runtime extensions on component 7. The first creates the handler, h.subscribe
    // returns false and an 's' is sent. The second gets true, so no request is sent, and it copies
    // the cached values.
    int compId = ext.getComponentId();
    boolean cfg = ext.getConfig();
    boolean result = true;
    
    getCommunicator().getLog().trace("subscribe device:" + this.getName() + " component:" + compId + (cfg ? " configs" : " runtimes"));

    // The 'c' read below runs while handlerMap is held, so other subscribes and updates wait for
    // the round trip.
    synchronized(handlerMap){
      ComponentEventHandler h = (ComponentEventHandler)handlerMap.get(compId);
      if(h == null){
        
        // Create slots from existent instance
        SoxMsg msg = SoxMsg.make('c');
        msg.u2(compId);
        msg.u1('t');
        SoxMsg rsp = comm().sendRequest(this, msg);          
        // Skip the response header
        rsp.u1();
        rsp.u1();
        rsp.u2();
        // The 't' of the request follows the header, and apply uses it to build the cached
        // component for this id.
        int what = rsp.u1();
        SoxComponent component = getSoxUtil().apply(rsp, compId, what, null);
            
        handlerMap.put(compId, h = new ComponentEventHandler(compId, component));
        
      }
      result = h.subscribe(ext, cfg);
      // A later listener takes the values already held, as the device sends them to the first only.
      if(result && h.component.get(h.component.type.slot(ext.getPropId())) != null)
        ext.update(h.component);
    } 
      
    // h.subscribe returns false only when this is the first listener of this kind. The device is
    // then told to start sending, outside the lock.
    if(!result)
      sendSubscribe(compId, cfg);

    // Always true. A failed request surfaces as an exception.
    return true;
  }

  private final void unsubscribe(BIsmaSoxProxyExt ext)
  {
    try{
      int compId = ext.getComponentId();
      boolean cfg = ext.getConfig();
      
      getCommunicator().getLog().trace("unsubscribe device:" + this.getName() + " component:" + compId + (cfg ? " configs" : " runtimes"));

      // The handler stays in the map after its last listener leaves. A later subscribe reuses its
      // cached component and sends a fresh 's'.
      ComponentEventHandler h = null;
      boolean last;
      synchronized(handlerMap){
        h = (ComponentEventHandler)handlerMap.get(compId);
        if(h == null)
          return;
        // The listener lists change under the lock, as subscribe and updates read them.
        last = h.unsubscribe(ext, cfg);
      }
      
      // The device is told only when the last listener of this kind has left.
      if(last){
        // No request is sent to a device that is down or disabled.
        if(!isDown() && !isDisabled()){
          sendUnsubscribe(compId, cfg);          
        }
      }  
    }
    catch(Throwable ex){
      // Throwables are printed and never reach the caller.
      ex.printStackTrace();      
    }
  }
  
  public final void receiveEvent(SoxMsg msg)
  {
    if(!isRunning()) return;      
    try{ 
      // Skip the event header
      msg.u1();
      msg.u1();
      
      // Event layout: two header bytes, a two-byte component id, then one byte that selects the
      // kind. The message is left positioned after that byte.
      final int compId = msg.u2();  
      int what = msg.u1();
      
      // 'c' marks a config update and 'r' a runtime update. Any other code is ignored.
      if(what == 'c'){
        processUpdate(msg, compId, true);
      }
      if(what == 'r'){
        processUpdate(msg, compId, false);
      }
    }catch(Throwable ex){
      ex.printStackTrace();
    }
  }
  
  private final void processUpdate(SoxMsg msg, int compId, boolean cfg)
  {    
    // UpdateAsync's own run is empty, so this anonymous subclass supplies the work that the
    // network's dispatcher runs.
    getSoxNetwork().dispatch(new UpdateAsync(msg, compId, cfg){
      public final void run()
      {
        doProcessUpdate(request, componentId, config);
      }
    });
  }
  
  void doProcessUpdate(SoxMsg msg, int compId, boolean cfg){
    
    // Simple hack for Alarms
    if(compId == this.getAlarms().getAlarmId()){
      try{
        int startIndex =  msg.i4();
        int pageSize =  msg.i4();
        int totalCount =  msg.i4();
        int nbrOfRetrievedRecords =  msg.i4();
        this.getAlarms().setAlarmCount(msg.i4());
        return;
      }catch(Exception ex){
        ex.printStackTrace();
      }      
    }

    // Any event on a schedule component triggers a full read of the schedule rather than parsing
    // the payload.
    if(this.getSchedule().checkScheduleId(compId)){
      try{
        this.getSchedule().doGetSchedule();
        return;
      }catch(Exception ex){
        ex.printStackTrace();
      }      
    }
        
    // Simple hack for Time
    if(compId == this.getTimeSync().getTimeId()){
      try{
        msg.i4(); // ignore
        this.getTimeSync().setUtcOffset(msg.i4());
        msg.bool(); // ignore 
        BSimple tz = msg.readValue(9);
        this.getTimeSync().setTimezone(tz.toString());     
        return;
      }catch(Exception ex){
        ex.printStackTrace();
      }
    } 
    
    // Just send update to all Extensions
    try{
      ComponentEventHandler h;
      // The handler is looked up and updated under the lock, so listener lists cannot change
      // mid-notification. Any unsubscribe request is also sent while the lock is held.
      synchronized(handlerMap){
        try{
          h = (ComponentEventHandler)handlerMap.get(compId);
          if(h != null){
            if(!h.update(msg, cfg)){
              // Auto-Unsubscribe if there are no listeners
              sendUnsubscribe(compId, cfg);
            }            
          }else{
            // An event for a component with no handler makes the device stop sending it.
            sendUnsubscribe(compId, cfg);   
          }
        }catch(Throwable ex){
          getCommunicator().getLog().error("Unable to process update of compId=" + compId);
          ex.printStackTrace();
        }  
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  /**
   * Caches one device component by id. Per kind, it holds an array indexed by property id, and
   * each entry is a list of listening extensions. configSubscribe is true exactly when
   * configExtension is non-null, and the same holds for the runtime pair, since both are set and
   * cleared together.
   */
  class ComponentEventHandler
  {  
    int componentId;
    SoxComponent component;
    Linked[] configExtension, runtimeExtension;
    boolean configSubscribe, runtimeSubscribe;
    
    public String toString()
    {    
      // For example "COV:name id=7".
      return new StringBuffer("COV:").append(component.name()).append(" id=").append(componentId).toString();
    }
    
    ComponentEventHandler(int compId, SoxComponent c)
    {
      componentId = compId;
      component = c;
    }

    boolean subscribe(BIsmaSoxProxyExt ext, boolean isCfg)
    {
      // The array is sized by the slot count of the component's type, so getPropId must be below
      // that count. Returns false only when this call created the array, meaning the device must
      // be subscribed.
      boolean res = true;
      int propId = -1;
      if(isCfg){
        if(!configSubscribe){
          configExtension = new Linked[component.type.slots.length];                   
          res = false;
          configSubscribe = true;
        }
        propId = ext.getPropId();   
        configExtension[propId] = Linked.add(configExtension[propId], ext);  
      }else{
        if(!runtimeSubscribe){
          runtimeExtension = new Linked[component.type.slots.length];                   
          res = false;
          runtimeSubscribe = true;
        }
        propId = ext.getPropId();   
        runtimeExtension[propId] = Linked.add(runtimeExtension[propId], ext);                
      }
      return res;
    }

    boolean unsubscribe(BIsmaSoxProxyExt ext, boolean isCfg)
    {
      // Returns true when no listener of this kind remains, and then drops the array and flag, so
      // the next subscribe starts over and returns false.
      int id = ext.getPropId();
      if(isCfg){
        if(!unsubscribe(configExtension, id, ext)){
          return false;
        }else{
          configExtension = null;
          configSubscribe = false;
        } 
      }else{
        if(!unsubscribe(runtimeExtension, id, ext)){
          return false;
        }else{
          runtimeExtension = null;
          runtimeSubscribe = false;          
        }
      }
      return true;
    }

    boolean update(SoxMsg msg, boolean cfg)
      throws Exception
    {
      // The message is applied to the cached component as a config or runtime update before
      // listeners are told.
      getSoxUtil().apply(msg, componentId,
              cfg ? 'c' : 'r', component);      
      // Every extension of the kind is updated, whichever slot changed.
      return update(cfg ? configExtension : runtimeExtension, component);
    }
    
    private final boolean update(Linked[] e, SoxComponent c)
      throws Exception
    {  
        // Null means nobody listens to this kind. The false result makes doProcessUpdate
        // unsubscribe.
        if(e == null)
            return false;
        for(int i = 0; i < e.length; i++){
          if(e[i] != null){
              Linked cursor = e[i];
              while(cursor != null){
                  cursor.extension.update(c);
                  cursor = cursor.next;
              }
          }
         }
        return true;
    }
  
    boolean isSubscribed()
    {
        // True when either kind has a listener array.
        boolean res = false;
        if(configExtension != null || runtimeExtension != null)
            res = true;
        return res;
    }

    public boolean isSubscribed(boolean isCfg)
    {
        // resubscribe uses this to decide which kinds to re-send.
        boolean res = false;
        if(isCfg){
            if(configExtension != null) res = true;
        }else{
            if(runtimeExtension != null) res = true;
        }
        return res;
    }

    private final boolean unsubscribe(Linked[] e, int propId, BIsmaSoxProxyExt ext)
    {
      if(e == null){
        return true;
      }
      // Example: with slots [null, A, null], removing A leaves every slot empty, so true is
      // returned. Had another slot held B, the result would be false.
      e[propId] = Linked.remove(e[propId], ext);
      for(int i = 0; i < e.length; i++)
        if(e[i] != null){
            return false;
        }
      return true;
  }    
}

  /**
   * A singly linked list of proxy extensions.
   */
  static class Linked
  {
    BIsmaSoxProxyExt extension;
    Linked next = null;

    /**
     * Appends at the tail by walking the list and returns the head. The same extension added twice
     * gives two nodes.
     */
    static Linked add(Linked l, BIsmaSoxProxyExt e)
    {
      Linked n = new Linked(e);
      if(l == null)
        return n;
      Linked c = l;
      while(c.next != null)
        c = c.next;
      c.next = n;
      return l;
    }

    /**
     * Returns the new head. Only the first node holding e, compared by identity, is removed. An
     * absent e leaves the list as it was.
     */
    static Linked remove(Linked l, BIsmaSoxProxyExt e)
    {
      if(l == null)
        return null;
      if(l.extension == e)
        return l.next; 
      Linked c = l;
      Linked p = c;
      c = c.next;
      while(c != null && c.extension != e){
        p = c;
        c = c.next;
      }
      if(c != null)
        p.next = c.next;
      return l;
    }

    static boolean contains(Linked l, BIsmaSoxProxyExt e)
    {
      // Compares by identity, as remove does.
      while(l != null){
        if(l.extension == e)
          return true;
        l = l.next;
      }
      return false;
    }
    
    Linked(BIsmaSoxProxyExt e)
    {
      extension = e;
    }
  }  
  
  /**
   * Runs doProcessUpdate for the stored message on its own thread.
   */
  class SynchUpdate
    extends Thread
  {
    SoxMsg request; 
    int componentId; 
    boolean config;
    
    public void run()
    {
      doProcessUpdate(request, componentId, config);
    }

    public SynchUpdate(SoxMsg msg, int c, boolean cfg){
      request = msg; componentId = c; config = cfg;
    }
  }
  
  /**
   * Carries the update's arguments, and its run does nothing, so users override run as
   * processUpdate does.
   */
  class UpdateAsync
    implements Runnable
  {
    SoxMsg request; 
    int componentId; 
    boolean config;
    
    public void run()
    {
    }

    UpdateAsync(SoxMsg msg, int c, boolean cfg){
      request = msg; componentId = c; config = cfg;
    }
  }
 
  public void tuningChanged(BIsmaSoxTuningPolicy policy, Context cx)
  {
    BIsmaSoxPointDeviceExt ext = getPoints();
    // Walks every component under the points extension and forwards the policy change to each
    // control point whose proxy is a Sox proxy.
    ComponentTreeCursor c = new ComponentTreeCursor(ext, null);
    while(c.next(BControlPoint.class)){
      BControlPoint point = (BControlPoint)c.get();
      BComponent pext = point.getProxyExt();
      if(pext instanceof BIsmaSoxProxyExt){
        ((BIsmaSoxProxyExt)pext).tuningChanged(policy, cx);
      }
    }    
  }
  
  private final SoxUtil getSoxUtil()
    throws Exception
  {
    // Built on first use. Both shown callers (subscribe and ComponentEventHandler.update) hold
    // handlerMap when they reach this. If readSchema throws, util stays null and the next call
    // retries. If loadApp throws, util is already set and app stays null.
    if(util == null){
      SoxClient soxClient = new SoxClient(this);
      util = new SoxUtil(soxClient.readSchema());
      app = soxClient.loadApp();        
    }
    return util;
  }  

  ///////////////////////////////////////////////////////////////
  // Point discovery
  ///////////////////////////////////////////////////////////////

  public BOrd doSubmitPointDiscoveryJob(Context cx)
  {
    // A device in fatal fault starts no job and returns null.
    if (isFatalFault()) return null;
    return new BIsmaSoxLearnPointsJob(this)
      .submit(cx);
  }
  
  /**
   * Keyed by component id, holding ComponentEventHandler values. Every access synchronizes on the
   * map.
   */
  IntHashMap handlerMap;
  private final void initHandlerMap()
  {
    handlerMap = new IntHashMap();
  }

  private SoxUtil util;
  /**
   * Loaded together with the schema in getSoxUtil.
   */
  SoxComponent app;
                                                                                            
  public BIsmaSoxDevice()
  {
    // The map must exist before any subscribe, update or resubscribe touches it.
    initHandlerMap();
  }
}
