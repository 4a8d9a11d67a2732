package com.gc5;

import com.gc5.comm.SoxMsg;
import com.gc5.comm.TimeOutException;

import java.net.InetAddress;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BajaRuntimeException;

import org.junit.Test;

import sedona.dasp.DaspAcceptor;
import sedona.dasp.DaspSocket;

import static org.junit.Assert.*;

/**
 * Connect, ping and requests through the device's communicator, against the device stand-in.
 */
public class CommTest
{
  @Test
  public void connectPingDisableEnable()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      assertEquals("test-platform", f.device.getPlatformId());
      assertTrue(f.device.getStatus().isOk());
      // Replies match their tags past 127 (a negative reply byte) and after the 256 tags wrap.
      for (int i = 0; i < 300; ++i)
        assertEquals('H', f.device.comm().sendRequest(f.device, SoxMsg.make('h')).getCommand());

      // Comm stopped at once after each start leaves none of its threads running.
      for (int i = 0; i < 20; ++i)
      {
        f.device.setEnabled(false);
        f.device.setEnabled(true);
      }
      f.device.setEnabled(false);
      assertNull(f.device.comm());
      SoxFixture.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t.getName().equals("SoxRcvDriver:dev") || t.getName().equals("SoxConnect:dev")));
      f.device.setPlatformId("");
      f.device.setEnabled(true);
      SoxFixture.waitFor(() -> f.device.getPlatformId().equals("test-platform") && !f.device.isDown());

      // The stand-in closes its sessions when it stops; the next ping finds none.
      f.stand.close();
      SoxFixture.waitFor(() -> f.device.getDaspSession() == null);
      f.device.doPing();
      assertTrue(f.device.isDown());
      assertEquals("Session not created.", f.device.getFaultCause());
    }
    finally
    {
      f.close();
    }
  }

  @Test(timeout = 30000)
  public void wrongCredentialsStayDown()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    f.device.setCredentials(new BUsernameAndPassword("admin", "wrong"));
    f.station.start();
    try
    {
      Thread.sleep(500); // a good login takes a few ms
      f.device.doPing();
      assertTrue(f.device.isDown());
      assertEquals("Session not created.", f.device.getFaultCause());
      // A request with no session fails at once and gives its tag back: 300 outlast the 256 tags.
      for (int i = 0; i < 300; ++i)
      {
        try
        {
          f.device.comm().sendRequest(f.device, SoxMsg.make('h'));
          fail("sent without a session");
        }
        catch (BajaRuntimeException e)
        {
        }
      }
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void requestRetriesThenTimesOut()
    throws Exception
  {
    // A device that accepts the session and answers nothing: the ping request is sent
    // 1 + retryCount times, then fails.
    DaspSocket silent = DaspSocket.open(-1, new DaspAcceptor()
    {
      public boolean accept(String user, String pass) { return true; }
    }, 13);
    SoxFixture f = new SoxFixture();
    f.stand.close();
    f.device.setAddress(com.gc5.core.BIsmaSoxAddress.make("127.0.0.1", silent.port()));
    f.device.getCommunicator().setRetryCount(2);
    f.station.start();
    try
    {
      // The connect thread's own ping fails first.
      SoxFixture.waitFor(() -> f.device.getFaultCause().equals("No Response."));
      while (silent.receive(100) != null)
        ;
      int sent = 0;
      long t0 = System.currentTimeMillis();
      try
      {
        f.device.comm().sendRequest(f.device, SoxMsg.make('h'));
        fail("no timeout");
      }
      catch (TimeOutException e)
      {
      }
      assertTrue(System.currentTimeMillis() - t0 >= 3 * 300);
      while (silent.receive(100) != null)
        sent++;
      assertEquals(3, sent);
    }
    finally
    {
      f.close();
      silent.close();
    }
  }
}
