package javax.baja.sys;
// Stand-in for the host's station (not the real one): the root that starts and stops the tree.
public class BStation extends BComponent
{
  public static final Type TYPE = Sys.loadType(BStation.class);
  volatile boolean steady;

  public Type getType() { return TYPE; }
  public boolean isSteadyState() { return steady; }

  public void start()
  {
    Sys.station = this;
    walk(0);
    Thread t = new Thread("steadyState")
    {
      public void run()
      {
        try
        {
          Thread.sleep(Long.getLong("baja.steadyStateDelay", 2000));
        }
        catch (InterruptedException e)
        {
        }
        if (!running) return;
        walk(2);
        steady = true;
      }
    };
    t.setDaemon(true);
    t.start();
  }

  public void stop()
  {
    walk(1);
    steady = false;
  }
}
