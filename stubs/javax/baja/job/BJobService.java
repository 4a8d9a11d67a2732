package javax.baja.job;
// Stand-in for the host's job service (not the real one): runs each submitted job on a thread.

import javax.baja.naming.BOrd;
import javax.baja.sys.*;

public class BJobService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BJobService.class);
  public Type getType() { return TYPE; }

  public synchronized BOrd submit(final BJob job, final Context cx)
  {
    String name = "job" + (++count);
    while (getProperty(name) != null) name = "job" + (++count);
    add(name, job);
    job.setJobState(BJobState.running);
    Thread t = new Thread("Job:" + name)
    {
      public void run()
      {
        try
        {
          job.run(cx);
          job.setJobState(BJobState.success);
        }
        catch (Throwable e)
        {
          job.setMessage(e.toString());
          job.setJobState(BJobState.failed);
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return job.getNavOrd();
  }

  private int count;
}
