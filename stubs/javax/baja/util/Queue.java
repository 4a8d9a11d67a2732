package javax.baja.util;
// Stand-in for the host's bounded blocking queue (not the real one).
import java.util.LinkedList;

public class Queue
{
  LinkedList l = new LinkedList();
  int max;

  public Queue(int maxSize) { max = maxSize; }
  public synchronized int size() { return l.size(); }
  public int maxSize() { return max; }

  public synchronized void enqueue(Object o)
  {
    if (l.size() >= max) throw new QueueFullException();
    l.add(o);
    notifyAll();
  }

  public synchronized Object dequeue(long timeout)
  {
    long end = System.currentTimeMillis() + timeout;
    try
    {
      for (long w = timeout; l.isEmpty(); w = end - System.currentTimeMillis())
      {
        if (w <= 0) return null;
        wait(w);
      }
    }
    catch (InterruptedException e)
    {
      return null;
    }
    return l.removeFirst();
  }
}
