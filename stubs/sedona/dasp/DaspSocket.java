package sedona.dasp;
// Stand-in for the Sedona library's DASP transport (not the real one): its own datagram format
// over UDP, u1 kind, u2 session id, payload. No retransmission of data (the Sox layer retries);
// the password travels as is, since the acceptor must see it (loopback test use only).

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import sedona.Buf;
import sedona.Env;

/**
 * Sessions here end only on close, a refused or timed-out connect, or a CLOSE datagram: nothing
 * sends keepalives or drops a silent peer, unlike DASP, which closes a session once its negotiated
 * idle timeout passes with nothing received.
 */
public class DaspSocket
{
  static final int HELLO = 1, WELCOME = 2, DENY = 3, DATA = 4, CLOSE = 5, DISCOVER = 6, FOUND = 7;
  static final byte[] NONE = new byte[0];
  DatagramSocket sock;
  DaspAcceptor acceptor;
  HashMap sessions = new HashMap();
  // unbounded: backlog is only a hint, and a burst of file chunks must not be lost
  LinkedBlockingQueue queue = new LinkedBlockingQueue();
  volatile Vector found;

  public static DaspSocket open(int port, DaspAcceptor acceptor, int backlog)
    throws Exception
  {
    DaspSocket s = new DaspSocket();
    s.sock = port < 0 ? new DatagramSocket() : new DatagramSocket(port);
    s.acceptor = acceptor;
    Thread t = new Thread(() -> s.loop(), "DaspSocket:" + s.port());
    t.setDaemon(true);
    t.start();
    return s;
  }

  public DaspSession connect(InetAddress addr, int port, String user, String pass)
    throws Exception
  {
    DaspSession s;
    synchronized (sessions)
    {
      int id;
      do
      {
        id = new Random().nextInt(0xFFFF);
      }
      while (sessions.containsKey(key(addr, port, id)));
      s = new DaspSession(this, addr, port, id, user);
      sessions.put(key(addr, port, id), s);
    }
    Buf b = new Buf();
    b.str(user);
    b.str(pass);
    long end = System.currentTimeMillis() + Long.getLong("dasp.connectTimeout", 5000);
    synchronized (s)
    {
      for (long now; s.state == 0 && (now = System.currentTimeMillis()) < end; )
      {
        // sent again each half second: a datagram may be lost
        send(HELLO, s.id, addr, port, b.bytes, 0, b.size);
        s.wait(Math.min(500, end - now));
      }
    }
    if (s.state != 1)
    {
      String why = s.state == 0 ? "timed out" : "refused";
      s.state(2);
      throw new IOException("DASP connect to " + addr + ":" + port + " " + why);
    }
    return s;
  }

  public DaspMessage receive(long timeout)
    throws InterruptedException
  {
    return (DaspMessage)(timeout < 0 ? queue.take() : queue.poll(timeout, TimeUnit.MILLISECONDS));
  }

  public InetSocketAddress[] discover(long timeout)
    throws Exception
  {
    Vector f = found = new Vector();
    sock.setBroadcast(true);
    send(DISCOVER, 0, InetAddress.getByName(Env.getProperty("sedona.discover.host", "255.255.255.255")),
      Integer.getInteger("sedona.discover.port", 1876), NONE, 0, 0);
    Thread.sleep(timeout);
    found = null;
    return (InetSocketAddress[])f.toArray(new InetSocketAddress[0]);
  }

  public void close()
  {
    Object[] a;
    synchronized (sessions)
    {
      a = sessions.values().toArray();
    }
    for (int i = 0; i < a.length; i++)
    {
      ((DaspSession)a[i]).close();
    }
    sock.close();
  }

  public boolean isClosed()
  {
    return sock.isClosed();
  }

  public int port()
  {
    return sock.getLocalPort();
  }

  void send(int kind, int id, InetAddress a, int port, byte[] b, int off, int len)
    throws IOException
  {
    if (len > 1497)
    {
      throw new IOException("DASP payload too big: " + len);
    }
    Buf p = new Buf();
    p.u1(kind);
    p.u2(id);
    p.write(b, off, len);
    sock.send(new DatagramPacket(p.bytes, p.size, a, port));
  }

  void remove(DaspSession s)
  {
    synchronized (sessions)
    {
      sessions.remove(key(s.host, s.port, s.id));
    }
  }

  static String key(InetAddress a, int port, int id)
  {
    return a.getHostAddress() + ":" + port + "/" + id;
  }

  void loop()
  {
    byte[] in = new byte[1500];
    while (!sock.isClosed())
    {
      try
      {
        DatagramPacket p = new DatagramPacket(in, in.length);
        sock.receive(p);
        Buf b = new Buf(Arrays.copyOf(in, p.getLength()));
        handle(b.u1(), b.u2(), p.getAddress(), p.getPort(), b);
      }
      catch (Exception e)
      {
        if (!sock.isClosed())
        {
          System.out.println("DASP: dropped a datagram: " + e);
        }
      }
    }
  }

  void handle(int kind, int id, InetAddress a, int port, Buf b)
    throws Exception
  {
    String k = key(a, port, id);
    DaspSession s;
    synchronized (sessions)
    {
      s = (DaspSession)sessions.get(k);
    }
    Vector f = found;
    if (kind == DISCOVER && acceptor != null)
    {
      send(FOUND, 0, a, port, NONE, 0, 0);
    }
    else if (kind == FOUND && f != null && !f.contains(new InetSocketAddress(a, port)))
    {
      f.add(new InetSocketAddress(a, port));
    }
    else if (kind == HELLO && acceptor != null)
    {
      // a repeated hello for a known session is answered again
      if (s == null)
      {
        String user = b.str();
        if (!acceptor.accept(user, b.str()))
        {
          send(DENY, id, a, port, NONE, 0, 0);
          return;
        }
        s = new DaspSession(this, a, port, id, user);
        s.state = 1;
        synchronized (sessions)
        {
          sessions.put(k, s);
        }
      }
      send(WELCOME, id, a, port, NONE, 0, 0);
    }
    else if (s == null)
    {
      if (kind == DATA)
      {
        send(CLOSE, id, a, port, NONE, 0, 0);
      }
    }
    else if (kind == WELCOME || kind == DENY)
    {
      s.state(kind == WELCOME ? 1 : 2);
    }
    else if (kind == CLOSE)
    {
      s.state(2);
    }
    else if (kind == DATA && s.state == 1)
    {
      if (s.traceReceive)
      {
        System.out.println("DASP received " + b.available() + " bytes from " + a + ":" + port);
      }
      queue.add(new DaspMessage(s, Arrays.copyOfRange(b.bytes, b.pos, b.size)));
    }
  }
}
