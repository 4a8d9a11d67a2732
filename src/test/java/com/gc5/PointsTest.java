package com.gc5;

import com.gc5.job.BIsmaSoxLearnPointsJob;
import com.gc5.point.BIsmaSoxProxyExt;

import javax.baja.control.*;
import javax.baja.job.BJobState;
import javax.baja.driver.point.BTuningPolicy;
import javax.baja.sys.*;

import org.junit.Test;

import static org.junit.Assert.*;

/** Point discovery, proxy points, shared subscriptions and tuning, against the device stand-in. */
public class PointsTest
{
  static
  {
    System.setProperty("device.pollMillis", "50");
  }

  static BControlPoint point(BComponent under, BControlPoint p, int comp, int prop, boolean cfg)
  {
    BIsmaSoxProxyExt x = new BIsmaSoxProxyExt();
    x.setComponentId(comp);
    x.setPropId(prop);
    x.setConfig(cfg);
    p.setProxyExt(x);
    // The proxy extension is set before the point is added, so the point joins the tree already
    // addressed.
    under.add(null, p);
    return p;
  }

  static void waitOut(BControlPoint p, String v)
  {
    SoxFixture.waitFor(() -> p.getOut().toString().equals(v));
  }

  @Test
  public void discovery()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      BIsmaSoxLearnPointsJob job = new BIsmaSoxLearnPointsJob(f.device);
      // Submitting resolves to the same job object, so its state can be polled directly.
      assertSame(job, job.submit(null).resolve().get());
      SoxFixture.waitFor(() -> job.getJobState() != BJobState.running);
      assertEquals(job.getMessage(), BJobState.success, job.getJobState());
      // temp 3 (its action left out), alarm 2, fan 2, alarms 5, clock 4, sched 4
      Property[] p = job.getPropertiesArray();
      // The first two properties are not entries, which is also why the first entry is read at
      // p[2].
      assertEquals(20, p.length - 2);
      BComponent e = (BComponent)job.get(p[2]);
      // The first entry is component 1, slot 0 (a runtime slot), at /temp, slot out, with the 21.5
      // taken from the app file.
      assertEquals("1 0 false /temp out 21.5", e.get("componentId") + " " + e.get("propId") + " "
        + e.get("config") + " " + e.get("path") + " " + e.get("slotName") + " " + e.get("value"));
      e = (BComponent)job.get(p[6]);
      // temp's three entries fill p[2] to p[4], so p[6] is alarm's second entry, the config slot
      // highLimit.
      assertEquals("/temp/alarm highLimit true", e.get("path") + " " + e.get("slotName") + " " + e.get("config"));
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void valuesFollowEditsAndReconnect()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      BComponent pts = f.device.getPoints();
      BControlPoint n = point(pts, new BNumericPoint(), 1, 0, false);
      // b and s both use component 1's config slots, so they share one subscription for that kind.
      BControlPoint b = point(pts, new BBooleanPoint(), 1, 2, true);
      BControlPoint s = point(pts, new BStringPoint(), 1, 1, true);
      n.subscribe();
      b.subscribe();
      waitOut(n, "21.5");
      waitOut(b, "true");
      // s joins b's subscription after its values came: it takes them from the handler.
      s.subscribe();
      waitOut(s, "Room");
      f.edit("out=21.5", "out=23.0");
      waitOut(n, "23.0");
      f.edit("label=Room", "label=Hall");
      waitOut(s, "Hall");

      // A new session holds no subscriptions until resubscribe sends them again.
      f.device.setEnabled(false);
      f.device.setEnabled(true);
      f.edit("out=23.0", "out=24.0");
      // Changing a config slot as well as the runtime out shows that both kinds are subscribed
      // again on the new session.
      f.edit("enabled=true", "enabled=false");
      waitOut(n, "24.0");
      waitOut(b, "false");
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void sharedSubscriptionUnsubscribeAndMove()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      BComponent pts = f.device.getPoints();
      BControlPoint p1 = point(pts, new BNumericPoint(), 1, 0, false);
      BControlPoint p2 = point(pts, new BNumericPoint(), 1, 0, false);
      p1.subscribe();
      p2.subscribe();
      waitOut(p1, "21.5");
      waitOut(p2, "21.5");
      p1.unsubscribe();
      f.edit("out=21.5", "out=23.0");
      waitOut(p2, "23.0");
      // p1 keeps its last value after unsubscribing, while p2's share of the same subscription
      // still receives 23.0.
      assertEquals("21.5", p1.getOut().toString());

      // Moved to fan: its out (false, then true) reaches the point.
      ((BIsmaSoxProxyExt)p2.getProxyExt()).setComponentId(3);
      // fan's boolean out reaches a numeric point as 0.0 for false and 1.0 for true.
      waitOut(p2, "0.0");
      f.edit("out=false", "out=true");
      waitOut(p2, "1.0");
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void tuningReachesPointsOfItsPolicy()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    // A second, disabled device in a folder: its never read point is reached as well.
    BIsmaSoxDevice d2 = new BIsmaSoxDevice();
    d2.setEnabled(false);
    BIsmaSoxDeviceFolder folder = new BIsmaSoxDeviceFolder();
    f.network.add("folder", folder);
    folder.add("dev2", d2);
    // r sits under a device that is never enabled, so it is never read and would only turn stale
    // through the policy walk.
    BControlPoint r = point(d2.getPoints(), new BNumericPoint(), 1, 0, false);
    BComponent sub = new BComponent();
    f.device.getPoints().add("sub", sub);
    BControlPoint p = point(sub, new BNumericPoint(), 1, 0, false);
    BControlPoint q = point(f.device.getPoints(), new BNumericPoint(), 1, 0, false);
    ((BIsmaSoxProxyExt)q.getProxyExt()).setTuningPolicyName("other");
    f.start();
    try
    {
      p.subscribe();
      q.subscribe();
      waitOut(p, "21.5");
      waitOut(q, "21.5");
      // The wait makes both values older than the 1 ms stale time set next.
      Thread.sleep(5);
      BTuningPolicy pol = (BTuningPolicy)f.network.getTuningPolicies().get("defaultPolicy");
      pol.setStaleTime(BRelTime.make(1));
      // Setting the stale time marks points of that policy at once, with no new read needed.
      assertTrue(stale(p));
      assertTrue(stale(r));
      assertFalse(stale(q));
      // A new value clears stale; a value younger than the stale time is not stale.
      f.edit("out=21.5", "out=23.0");
      SoxFixture.waitFor(() -> !stale(p) && p.getOut().toString().equals("23.0"));
      // 3600000 ms is one hour; a value read moments ago is younger than that, so it is not stale.
      pol.setStaleTime(BRelTime.make(3600000));
      assertFalse(stale(p));
    }
    finally
    {
      f.close();
    }
  }

  static boolean stale(BControlPoint p)
  {
    // Staleness is read from the proxy extension's status, not from the point's.
    return ((BIsmaSoxProxyExt)p.getProxyExt()).getStatus().isStale();
  }
}
