package example;
// The example station: a stand-in for the host's part (not part of the module). It builds the
// services and a network with one device, starts them, and prints the device's status and
// platform id as they change, until stopped.

import com.gc5.BIsmaSoxDevice;
import com.gc5.BIsmaSoxNetwork;
import com.gc5.core.BIsmaSoxAddress;

import javax.baja.alarm.BAlarmService;
import javax.baja.job.BJobService;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BStation;

public class ExampleStation
{
  public static void main(String[] args)
    throws Exception
  {
    if (args.length != 4)
    {
      System.out.println("usage: example.ExampleStation host port username password");
      return;
    }
    BStation station = new BStation();
    station.add("AlarmService", new BAlarmService());
    station.add("JobService", new BJobService());
    BIsmaSoxNetwork network = new BIsmaSoxNetwork();
    station.add("IsmaSoxNetwork", network);
    BIsmaSoxDevice device = new BIsmaSoxDevice();
    device.setAddress(BIsmaSoxAddress.make(args[0], Integer.parseInt(args[1])));
    device.setCredentials(new BUsernameAndPassword(args[2], args[3]));
    network.add("device", device);
    station.start();
    System.out.println("network " + network.getStatus() + " " + network.getFaultCause());

    String last = "";
    while (true)
    {
      String now = new StringBuffer("device ").append(device.getStatus())
        .append(" platformId=").append(device.getPlatformId())
        .append(' ').append(device.getFaultCause()).toString();
      if (!now.equals(last))
        System.out.println(now);
      last = now;
      Thread.sleep(200);
    }
  }
}
