package javax.baja.job;
// Stand-in for the host's job framework (not the real one): a job that is just its run(Context).

import javax.baja.sys.*;

public abstract class BSimpleJob
  extends BJob
{
  public static final Type TYPE = Sys.loadType(BSimpleJob.class);
  public Type getType() { return TYPE; }
}
