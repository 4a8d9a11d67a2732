package javax.baja.job;
// Stand-in for the host's job framework (not the real one): a task run by the job service.

import javax.baja.naming.BOrd;
import javax.baja.sys.*;

public abstract class BJob
  extends BComponent
{
  public static final Property jobState = newProperty(0, BJobState.unknown, null);
  public static final Property message = newProperty(0, "", null);
  public static final Type TYPE = Sys.loadType(BJob.class);
  public Type getType() { return TYPE; }

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public String getMessage() { return getString(message); }
  public void setMessage(String v) { setString(message, v, null); }

  public BOrd submit(Context cx)
  {
    return ((BJobService)Sys.getService(BJobService.TYPE)).submit(this, cx);
  }

  public abstract void run(Context cx)
    throws Exception;
}
