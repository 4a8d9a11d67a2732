package javax.baja.util;
// Stand-in for the host's future marker (not the real one).
public interface IFuture
{
}
