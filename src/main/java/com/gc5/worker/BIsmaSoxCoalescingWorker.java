package com.gc5.worker;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.Queue;

/**
 * Coalescing Worker.
 */
public class BIsmaSoxCoalescingWorker extends BIsmaSoxWorker {

  public Type getType() {return TYPE;}
  static Class coalescingWorkerClass;
  /**
   * The array descriptor is resolved and its component type taken, giving this class; the result
   * is cached in coalescingWorkerClass.
   */
  public static final Type TYPE = Sys.loadType(coalescingWorkerClass != null ? coalescingWorkerClass : (coalescingWorkerClass = resolveClass("[Lcom.gc5.worker.BIsmaSoxCoalescingWorker;", false)));

  static Class resolveClass(String className, boolean arrayOk) {
    try {
      Class c = Class.forName(className);
      if (!arrayOk) c = c.getComponentType();
      return c;
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
    ////////////////////////////////////////
    // Worker access
    ////////////////////////////////////////

    /**
     * Create a queue object to be used by the worker
     */
    protected Queue makeQueue(int maxQueueSize)
    {
        // Same capacity as the base queue, but post() now feeds a CoalesceQueue.
        return new CoalesceQueue(maxQueueSize);
    }

    /**
     * Return the thread name for this worker.
     */
    protected String getWorkerThreadName()
    {
        StringBuffer s = new StringBuffer();
        // Parent "net" and name "w" give "IsmaSoxClscWkr:net:w"; a parent is required.
        s.append("IsmaSoxClscWkr:").append(getParent().getName()).append(':').append(getName());
        return s.toString();
    }

}
