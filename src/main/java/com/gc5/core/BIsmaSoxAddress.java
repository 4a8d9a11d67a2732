package com.gc5.core;

import java.net.InetAddress;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The IP host and UDP port of a device. It keys the network's address map and SoxComm's sessions.
 */
public final class BIsmaSoxAddress
  extends BSimple
{
  public static final int DEFAULT_PORT = 1876;

  /**
   * No host: hashKey() is null, so the network reports the address as not configured.
   */
  public static final BIsmaSoxAddress DEFAULT = new BIsmaSoxAddress("", DEFAULT_PORT);

  public static BIsmaSoxAddress make(String host, int port)
  {
    return new BIsmaSoxAddress(host, port);
  }

  public static BIsmaSoxAddress make(String host)
  {
    return new BIsmaSoxAddress(host, DEFAULT_PORT);
  }

  /**
   * "host:port", or null when no host is set.
   */
  public String hashKey()
  {
    return host.length() == 0 ? null : toString();
  }

  public InetAddress getInetAddress()
    throws Exception
  {
    return InetAddress.getByName(host);
  }

  public String getHost() { return host; }

  public int getPort() { return port; }

  public boolean equals(Object o)
  {
    return o instanceof BIsmaSoxAddress
      && ((BIsmaSoxAddress)o).host.equals(host) && ((BIsmaSoxAddress)o).port == port;
  }

  public int hashCode()
  {
    return host.hashCode() * 31 + port;
  }

  public String toString()
  {
    return new StringBuffer(host).append(':').append(port).toString();
  }

  private BIsmaSoxAddress(String host, int port)
  {
    this.host = host;
    this.port = port;
  }

  private final String host;
  private final int port;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxAddress.class);
}
