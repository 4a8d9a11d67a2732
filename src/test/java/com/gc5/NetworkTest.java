package com.gc5;

import com.gc5.core.BIsmaSoxAddress;
import com.gc5.job.BIsmaSoxLearnDevicesJob;
import com.gc5.worker.BIsmaSoxCoalescingWorker;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.job.BJobState;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.*;

import org.junit.Test;

import sedona.dasp.DaspSession;

import static org.junit.Assert.*;

/** The network's jobs: manifests, start, address map, discovery, dispatcher, licence. */
public class NetworkTest
{
  @Test
  public void manifestManagement()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    f.station.start();
    String m = "<kitManifest name=\"zk\" checksum=\"ff00\">\n</kitManifest>";
    // Other fixtures' device stand-ins load every installed kit.
    File z = new File(sedona.Env.home, "manifests/zk");
    try
    {
      // A put names the kit and its checksum in eight hex digits, then the manifest text on the
      // following lines.
      assertEquals("ok", mm(f, "put zk-0000ff00\n" + m));
      mm(f, "put zk-ffffffff\n" + m);
      // Two puts of zk under different checksums give one listing line, name first and then both
      // checksums, matched with its newlines so no longer line can pass.
      assertTrue(mm(f, "list").contains("\nzk,ff00,ffffffff\n"));
      assertEquals(m, mm(f, "get zk-0000ff00"));
      assertEquals("error", mm(f, "del zk-0000ff00"));
    }
    finally
    {
      for (File x : z.listFiles())
        x.delete();
      z.delete();
      f.close();
    }
  }

  @Test
  public void startWritesTemplateOnceAndFailsLicence()
    throws Exception
  {
    File p = new File(sedona.Env.home, "lib/sedona.properties");
    // Deleting the file first makes start write its template; the second start below checks that
    // an existing file is left as it is.
    p.delete();
    SoxFixture f = new SoxFixture();
    f.station.start();
    try
    {
      assertTrue(read(p).contains("#dasp.connectTimeout"));
      // With no licence for the driver the network goes to fatal fault, and point discovery is
      // then refused with null rather than a job.
      assertTrue(f.network.isFatalFault());
      assertTrue(f.network.getFaultCause().contains("not licensed"));
      assertNull(f.device.submitPointDiscoveryJob());
      f.station.stop();
      Files.write(p.toPath(), "mine".getBytes());
      f.station.start();
      // The second start found the file present and kept its contents, so the template is written
      // only when the file is absent.
      assertEquals("mine", read(p));
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void addressMap()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    BIsmaSoxNetwork n = f.network;
    // Map keys are host and port joined by a colon.
    String k = "127.0.0.1:" + f.stand.port();
    try
    {
      // Before the station runs, a look-up throws NotRunningException instead of answering.
      n.getByAddressKey(k);
      fail();
    }
    catch (NotRunningException e)
    {
    }
    f.start();
    try
    {
      assertSame(f.device, n.getByAddressKey(k));
      // The duplicate sits in a folder while the original sits directly under the network, so the
      // duplicate check spans the whole device tree.
      BIsmaSoxDeviceFolder fo = new BIsmaSoxDeviceFolder();
      n.add("fo", fo);
      BIsmaSoxDevice dup = new BIsmaSoxDevice();
      dup.setAddress(f.device.getAddress());
      dup.setCredentials(new BUsernameAndPassword("admin", "pw"));
      fo.add("dup", dup);
      assertEquals("Duplicate Ip Address.", dup.getFaultCause());
      assertTrue(dup.getStatus().isFault());
      // Disabled: it has no address to talk to.
      BIsmaSoxDevice none = new BIsmaSoxDevice();
      none.setEnabled(false);
      fo.add("none", none);
      assertEquals("Address not configured.", none.getFaultCause());
      // Giving the disabled device an address puts it in the map under its new key.
      none.setAddress(BIsmaSoxAddress.make("127.0.0.1", 1));
      assertSame(none, n.getByAddressKey("127.0.0.1:1"));

      // A fault cleared behind the map's back comes back with each rebuild.
      rebuilt(dup, () -> n.rebuildAddressMap());
      // A rename, a subfolder added and a subfolder removed each rebuild the map, just as the
      // direct rebuild call does.
      rebuilt(dup, () -> n.rename(n.getProperty("fo"), "fo2"));
      rebuilt(dup, () -> fo.add("sub", new BIsmaSoxDeviceFolder()));
      rebuilt(dup, () -> fo.remove("sub"));

      // The faulted duplicate still opens its own session; removing the device must close that
      // session.
      SoxFixture.waitFor(() -> dup.getDaspSession() != null);
      DaspSession s = dup.getDaspSession();
      fo.remove("dup");
      assertTrue(s.isClosed());
      fo.remove("none");
      // Removal also drops the device's key, so the look-up answers null once the station is
      // running.
      assertNull(n.getByAddressKey("127.0.0.1:1"));
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void discovery()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    f.station.start();
    try
    {
      System.setProperty("sedona.discover.port", "" + f.stand.port());
      BIsmaSoxLearnDevicesJob j = (BIsmaSoxLearnDevicesJob)f.network.submitDeviceDiscoveryJob().resolve().get();
      SoxFixture.waitFor(() -> j.getJobState().isComplete());
      assertEquals(BJobState.success, j.getJobState());
      Property[] p = j.getPropertiesArray();
      assertEquals(3, p.length);
      BComponent e = (BComponent)j.get(p[2]);
      assertEquals("127.0.0.1", e.get("address").toString());
      assertEquals(BInteger.make(f.stand.port()), e.get("port"));
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void dispatcher()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    SoxFixture g = new SoxFixture();
    // g uses the coalescing worker and f the default one, so the two can be told apart below.
    g.network.setDispatcher(new BIsmaSoxCoalescingWorker());
    f.station.start();
    g.station.start();
    try
    {
      f.network.getDispatcher().setMaxQueueSize(5);
      // The queue size set is read back through getMaxSize.
      assertEquals(5, f.network.getDispatcher().getMaxSize());
      Thread[] t = new Thread[1];
      f.network.dispatch(() -> t[0] = Thread.currentThread());
      SoxFixture.waitFor(() -> t[0] != null);
      assertEquals("IsmaSoxWkr:net:dispatcher", t[0].getName());

      CountDownLatch go = new CountDownLatch(1);
      AtomicInteger c = new AtomicInteger();
      Runnable r = c::incrementAndGet;
      // The first job blocks on the latch, so r is queued twice while the worker is busy.
      // Coalescing keeps one copy, so 1 plus 10 gives 11, not 12.
      g.network.dispatch(() -> { try { go.await(); } catch (InterruptedException e) {} });
      g.network.dispatch(r);
      g.network.dispatch(r);
      go.countDown();
      g.network.dispatch(() -> c.addAndGet(10));
      // Waiting for 10 or more passes only after the job queued last has run, so by then every
      // earlier r has run too.
      SoxFixture.waitFor(() -> c.get() >= 10);
      assertEquals(11, c.get());
    }
    finally
    {
      f.close();
      g.close();
    }
  }

  static String mm(SoxFixture f, String req)
  {
    return f.network.manifestManagement(BString.make(req)).getString();
  }

  static String read(File p)
    throws Exception
  {
    return new String(Files.readAllBytes(p.toPath()));
  }

  /**
   * configOk clears the fault without the map knowing. r must make the network rebuild and fault
   * the duplicate again, or the last assert fails.
   */
  static void rebuilt(BIsmaSoxDevice d, Runnable r)
  {
    d.configOk();
    assertFalse(d.getStatus().isFault());
    r.run();
    assertTrue(d.getStatus().isFault());
  }
}
