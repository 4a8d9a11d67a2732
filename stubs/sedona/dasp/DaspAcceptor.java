package sedona.dasp;
// Stand-in for the Sedona library's DASP login check (not the real one): says who may connect.

public interface DaspAcceptor
{
  boolean accept(String username, String password);
}
