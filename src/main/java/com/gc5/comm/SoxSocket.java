/*
 * Holds one DaspSocket, opened from a port, acceptor and backlog, exposes it to callers and closes
 * it on request.
 */
package com.gc5.comm;

import javax.baja.log.Log;

import sedona.dasp.DaspAcceptor;
import sedona.dasp.DaspSocket;

public class SoxSocket
{
  static Log log = Log.getLog("sox");

  public final DaspSocket socket;

  public void close()
  {
    socket.close();
  }

  public SoxSocket(int port, DaspAcceptor acceptor, int backlog)
    throws Exception
  {
    socket = DaspSocket.open(port, acceptor, backlog);
  }
}
