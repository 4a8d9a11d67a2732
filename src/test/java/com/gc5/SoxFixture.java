package com.gc5;

import com.gc5.core.BIsmaSoxAddress;

import device.SoxDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.baja.alarm.BAlarmService;
import javax.baja.job.BJobService;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;

import static org.junit.Assert.assertTrue;

/**
 * Shared set-up: a sedona home with the sample kits, the device stand-in serving a copy of the
 * sample app, and a station with services and one network whose device points at the stand-in.
 */
public class SoxFixture
{
  static final File sample = new File("stubs/device/sample");
  static final File home;

  static
  {
    System.setProperty("baja.steadyStateDelay", "300");
    System.setProperty("sedona.discover.host", "127.0.0.1");
    try
    {
      home = Files.createTempDirectory("sedona").toFile();
      copy(new File(sample, "manifests"), new File(home, "manifests"));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    sedona.Env.home = home;
  }

  final File app;
  final File files;
  final SoxDevice stand;
  final BStation station = new BStation();
  final BIsmaSoxNetwork network = new BIsmaSoxNetwork();
  final BIsmaSoxDevice device = new BIsmaSoxDevice();

  SoxFixture()
    throws Exception
  {
    File dir = Files.createTempDirectory("sox").toFile();
    app = new File(dir, "app.txt");
    files = new File(dir, "files");
    files.mkdir();
    copy(new File(sample, "app.txt"), app);
    stand = new SoxDevice(-1, "admin", "pw", app, files, "test-platform");
    stand.start();
    station.add("AlarmService", new BAlarmService());
    station.add("JobService", new BJobService());
    station.add("net", network);
    device.setAddress(BIsmaSoxAddress.make("127.0.0.1", stand.port()));
    device.setCredentials(new BUsernameAndPassword("admin", "pw"));
    device.getCommunicator().setRetryTime(BRelTime.make(300));
    network.add("dev", device);
  }

  /**
   * Starts the station and waits until the device has answered its first ping.
   */
  SoxFixture start()
  {
    station.start();
    waitFor(() -> !device.isDown());
    return this;
  }

  void close()
  {
    station.stop();
    stand.close();
  }

  /**
   * Rewrites the app file with one text replaced; the stand-in sends the change as events.
   */
  void edit(String from, String to)
    throws Exception
  {
    String s = new String(Files.readAllBytes(app.toPath()));
    assertTrue(from, s.contains(from));
    Files.write(app.toPath(), s.replace(from, to).getBytes());
    app.setLastModified(app.lastModified() + 2000);
  }

  static void waitFor(BooleanSupplier c)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!c.getAsBoolean())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try { Thread.sleep(20); } catch (InterruptedException e) {}
    }
  }

  static void copy(File from, File to)
    throws Exception
  {
    if (from.isDirectory())
    {
      to.mkdirs();
      for (File f : from.listFiles())
        copy(f, new File(to, f.getName()));
    }
    else
      Files.copy(from.toPath(), to.toPath());
  }
}
