package javax.baja.util;
// Stand-in for the host's full-queue error (not the real one).
import javax.baja.sys.BajaRuntimeException;

public class QueueFullException extends BajaRuntimeException
{
}
