package javax.baja.util;
// Stand-in for the host's queue worker (not the real one): one daemon thread runs queued Runnables.
public class Worker implements Runnable
{
  Queue q;
  volatile Thread t;

  public Worker(Queue q) { this.q = q; }
  public void stop() { t = null; }
  public boolean isRunning() { return t != null; }

  public void start(String name)
  {
    Thread x = new Thread(this, name);
    x.setDaemon(true);
    t = x;
    x.start();
  }

  // Each thread loops only while it is the current one, so a stop then start never leaves two.
  public void run()
  {
    while (t == Thread.currentThread())
    {
      try
      {
        Object r = q.dequeue(100);
        if (r != null) ((Runnable)r).run();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
}
