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
  public static final Type TYPE = Sys.loadType(BIsmaSoxCoalescingWorker.class);
  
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
