package com.gc5.worker;

import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.IFuture;
import javax.baja.util.Queue;
import javax.baja.util.Worker;

/**
 * Single Threaded Worker that empties a queue of Runnable items.
 */
public class BIsmaSoxWorker extends BWorker {

  public static final Property maxQueueSize = newProperty(0, 256, null);
  public int getMaxQueueSize() {return getInt(maxQueueSize); }
  public void setMaxQueueSize(int v) { setInt(maxQueueSize, v, null); }

  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BIsmaSoxWorker.class);

  private Queue queue;
  private Worker worker;

 /**
  * Zero-arg constructor.
  */
  public BIsmaSoxWorker() {
    resetFields();
  }
  
  private final void resetFields() {
    queue = null;
    worker = null;
  }

    ////////////////////////////////////////
    // Worker access
    ////////////////////////////////////////

    /**
     * Post a runnable command to the queue for this worker.
     */
    public final IFuture post(Runnable cmd)
    {
        // The queue exists only after getWorker() has run; posting before that, or while stopped,
        // throws. No future is returned.
        if(!isRunning() || queue==null)
        {
            throw new NotRunningException();
        }
        queue.enqueue(cmd);
        return null;
    }

    /**
     * Create a queue object to be used by the worker
     */
    protected Queue makeQueue(int maxQueueSize)
    {
        return new Queue(maxQueueSize);
    }

    /**
     * Get the underlying worker object for this worker.
     */
    public final Worker getWorker()
    {
        // The capacity is read once, here, so a new maxQueueSize takes effect only through the
        // rebuild in changed().
        if(worker==null)
        {
            queue = makeQueue(getMaxQueueSize());
            worker = new Worker(queue);
        }
        return worker;
    }

    /**
     * Get the current number of items in the queue.
     */
    public int getSize()
    {
        // Callable only after getWorker() has created the queue.
        return queue.size();
    }

    /**
     * Get the maximum number of elements the queue supports.
     */
    public int getMaxSize()
    {
        return queue.maxSize();
    }

    /**
     * Return the thread name for this worker.
     */
    protected String getWorkerThreadName()
    {
        StringBuffer s = new StringBuffer();
        s.append("IsmaSoxWkr:").append(getParent().getName()).append(':').append(getName());
        return s.toString();
    }

    ////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////

    public void changed(Property property, Context context)
    {
        super.changed(property, context);

        // While stopped, no rebuild is needed; the worker is dropped, so the next getWorker() reads
        // the current size.
        if(!isRunning())
        {
            if(property.equals(maxQueueSize))
                worker = null;
            return;
        }

        if(property.equals(maxQueueSize))
        {
            if(queue != null)
            {
                // Stop first, then clear both fields so getWorker() builds a queue of the new
                // capacity before restarting. Items left in the old queue are not moved over.
                stopWorker();
                queue = null;
                worker = null;
                getWorker();
                startWorker();
            }
        }
    }
    
   /**
    * Subclasses cannot override this; it does nothing.
    */
    protected final void basicWorkerChanged(Property p, Context cx) {
    }
}
