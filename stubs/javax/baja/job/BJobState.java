package javax.baja.job;
// Stand-in for the host's job framework (not the real one): the state of a job.

import javax.baja.sys.*;

public final class BJobState
  extends BSimple
{
  public static final BJobState unknown = new BJobState("unknown");
  public static final BJobState running = new BJobState("running");
  public static final BJobState success = new BJobState("success");
  public static final BJobState failed = new BJobState("failed");
  public static final Type TYPE = Sys.loadType(BJobState.class);
  public Type getType() { return TYPE; }

  private BJobState(String tag) { this.tag = tag; }
  public boolean isComplete() { return this == success || this == failed; }
  public String toString() { return tag; }

  private final String tag;
}
