package javax.baja.sys;
// Stand-in for the host's clock (not the real one).
public class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }
  public static long ticks() { return System.nanoTime() / 1000000; }
}
