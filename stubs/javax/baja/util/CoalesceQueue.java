package javax.baja.util;
// Stand-in for the host's coalescing queue (not the real one): drops an item equal to a queued one.
public class CoalesceQueue extends Queue
{
  public CoalesceQueue(int maxSize) { super(maxSize); }

  public synchronized void enqueue(Object o)
  {
    if (!l.contains(o)) super.enqueue(o);
  }
}
