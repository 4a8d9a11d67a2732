package sedona.dasp;
// Stand-in for the Sedona library's DASP session (not the real one): one logged-in conversation
// with a remote socket, named by (host, port, id) at both ends.

import java.io.IOException;
import java.net.InetAddress;

public class DaspSession
{
  public Object userData;
  public boolean traceSend, traceReceive;
  DaspSocket socket;
  InetAddress host;
  int port, id;
  String user;
  volatile int state;

  DaspSession(DaspSocket socket, InetAddress host, int port, int id, String user)
  {
    this.socket = socket;
    this.host = host;
    this.port = port;
    this.id = id;
    this.user = user;
  }

  public void send(byte[] b, int off, int len)
    throws Exception
  {
    if (isClosed())
    {
      throw new IOException("DASP session closed");
    }
    if (traceSend)
    {
      System.out.println("DASP send " + len + " bytes to " + host + ":" + port);
    }
    socket.send(DaspSocket.DATA, id, host, port, b, off, len);
  }

  public void close()
  {
    if (state == 1)
    {
      try
      {
        socket.send(DaspSocket.CLOSE, id, host, port, DaspSocket.NONE, 0, 0);
      }
      catch (Exception e)
      {
        // the peer still learns it: its next data gets "closed" back
      }
    }
    state(2);
  }

  public boolean isClosed()
  {
    return state != 1;
  }

  public String username()
  {
    return user;
  }

  public InetAddress host()
  {
    return host;
  }

  public int port()
  {
    return port;
  }

  synchronized void state(int s)
  {
    state = s;
    notifyAll();
    if (s == 2)
    {
      socket.remove(this);
    }
  }
}
