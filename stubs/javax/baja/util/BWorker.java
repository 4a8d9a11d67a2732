package javax.baja.util;
// Stand-in for the host's worker component (not the real one): runs its Worker while started.
import javax.baja.sys.BComponent;

public abstract class BWorker extends BComponent
{
  public abstract Worker getWorker();
  protected String getWorkerThreadName() { return getType().getTypeName(); }
  public void startWorker() { getWorker().start(getWorkerThreadName()); }
  public void stopWorker() { getWorker().stop(); }
  public void started() throws Exception { startWorker(); }
  public void stopped() throws Exception { stopWorker(); }
}
