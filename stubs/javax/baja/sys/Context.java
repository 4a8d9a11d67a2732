package javax.baja.sys;
// Stand-in for the host's call context (not the real one): a marker only.
public interface Context
{
}
