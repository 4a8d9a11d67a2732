package com.gc5.comm;

/**
 * A request got no response after its last try.
 */
public class TimeOutException
  extends Exception
{
  public TimeOutException()
  {
    super("No response");
  }
}
