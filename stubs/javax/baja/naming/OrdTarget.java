package javax.baja.naming;
// Stand-in for the host's resolved ord (not the real one).
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class OrdTarget
{
  BObject o;

  OrdTarget(BObject o) { this.o = o; }
  public BObject get() { return o; }
  public BComponent getComponent() { return o instanceof BComponent ? (BComponent)o : null; }
}
