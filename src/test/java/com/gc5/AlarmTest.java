package com.gc5;

import com.gc5.alarm.BIsmaSoxAlarmDeviceExt;
import com.gc5.util.TimeUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Cursor;

import org.junit.Test;

import sedona.Buf;

import static org.junit.Assert.*;

/**
 * Alarm file reads and routing, and the device clock, against the device stand-in.
 */
public class AlarmTest
{
  static final long S = 1000000000L;

  /** Records {ts, toNormal ts, toOffnormal ts, state[, source]}, source 2 (temp/alarm) if not
   *  given, value 31.5. */
  static void pstore(SoxFixture f, int magic, String text, long[]... recs)
    throws Exception
  {
    Buf b = new Buf();
    b.u2(magic);
    pad(b, 80);
    for (int i = 0; i < recs.length; ++i)
    {
      for (int j = 0; j < 3; ++j)
        b.i8(recs[i][j]);
      b.i4(recs[i].length > 4 ? (int)recs[i][4] : 2);
      b.i4(Float.floatToIntBits(31.5f));
      b.u2((int)recs[i][3]);
      b.u2(0);
      b.u2(text.length() + 1);
      b.str(text);
      pad(b, 160 + 80 * i);
    }
    Files.write(new File(f.files, "alarms.pstore").toPath(), b.trim());
  }

  static void pad(Buf b, int n)
  {
    while (b.size < n)
      b.u1(0);
  }

  static BAlarmRecord[] records(SoxFixture f)
  {
    Cursor c = ((BAlarmService)f.station.get("AlarmService")).bql("select *").cursor();
    ArrayList l = new ArrayList();
    while (c.next())
      l.add(c.get());
    return (BAlarmRecord[])l.toArray(new BAlarmRecord[0]);
  }

  static String data(BAlarmRecord r, String key)
  {
    return r.getAlarmData().get(key).toString();
  }

  @Test
  public void offnormalThenNormal()
    throws Exception
  {
    SoxFixture f = new SoxFixture();
    // A second source: an alarm extension under fan.
    f.edit("6 0 sched", "7 3 alarm iSMA_controlApi::OutOfRangeAlarmExt alarmClass=0\n6 0 sched");
    f.start();
    try
    {
      BIsmaSoxAlarmDeviceExt a = f.device.getAlarms();
      long[] off = {100 * S, 1, 100 * S, 1};
      long[] fanOff = {150 * S, 1, 150 * S, 1, 7};
      pstore(f, 0xC01E, "Too hot", off, fanOff);
      a.setEnabled(true);
      assertEquals(4, a.getAlarmId());
      f.edit("alarmCount=0", "alarmCount=1");
      // lastAlarmTime moves after each record is routed.
      SoxFixture.waitFor(() -> a.getLastAlarmTime().getMillis() == TimeUtil.epochMillis + 150000);
      assertTrue(a.getLastReceiveTime().getMillis() > 0);
      assertEquals(2, records(f).length);
      BAlarmRecord r = records(f)[0];
      assertEquals(BSourceState.offnormal, r.getSourceState());
      // An offnormal alarm carries the record's toOffnormal time.
      assertEquals(BAbsTime.make(TimeUtil.epochMillis + 100000).encodeToString(), data(r, "timestamp"));
      assertEquals("/app/temp", data(r, "source"));
      assertEquals("temp", data(r, "sourceName"));
      assertEquals("Too hot", data(r, "msgText"));
      assertEquals("31.5", data(r, "offnormalValue"));
      assertEquals("75", data(r, "priority"));
      assertEquals(1, a.getAlarmCount());

      // The old records stay in the file; only the later state-3 record is new, and fan's record,
      // parsed after it, stays offnormal.
      pstore(f, 0xC01E, "Too hot", off, new long[] {200 * S, 200 * S, 100 * S, 3}, fanOff);
      f.edit("alarmCount=1", "alarmCount=2");
      SoxFixture.waitFor(() -> a.getLastAlarmTime().getMillis() == TimeUtil.epochMillis + 200000);
      assertEquals(2, records(f).length);
      assertEquals(BSourceState.normal, records(f)[0].getSourceState());
      assertEquals(BSourceState.offnormal, records(f)[1].getSourceState());
      // A return to normal carries the record's toNormal time.
      assertEquals(BAbsTime.make(TimeUtil.epochMillis + 200000).encodeToString(),
        data(records(f)[0], "timestamp"));
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void badMagicRoutesNothing()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      pstore(f, 0xBEEF, "bad", new long[] {100 * S, 1, 100 * S, 1});
      f.device.getAlarms().setEnabled(true);
      f.edit("alarmCount=0", "alarmCount=1");
      SoxFixture.waitFor(() -> f.device.getAlarms().getAlarmCount() == 1);
      // The read runs on the single dispatcher thread; a job queued now runs after it.
      AtomicBoolean done = new AtomicBoolean();
      f.network.dispatch(() -> done.set(true));
      SoxFixture.waitFor(() -> done.get());
      assertEquals(0, records(f).length);
      // A failed read is no receive.
      assertEquals(0, f.device.getAlarms().getLastReceiveTime().getMillis());
    }
    finally
    {
      f.close();
    }
  }

  @Test
  public void clockEvents()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      f.device.getTimeSync().setTimeId(5);
      SoxFixture.waitFor(() -> f.device.getTimeSync().getTimezone().equals("Europe/Warsaw"));
      assertEquals(3600, f.device.getTimeSync().getUtcOffset());
      f.edit("utcOffset=3600 dst=false tz=Europe/Warsaw", "utcOffset=7200 dst=false tz=Europe/Kiev");
      SoxFixture.waitFor(() -> f.device.getTimeSync().getTimezone().equals("Europe/Kiev"));
      assertEquals(7200, f.device.getTimeSync().getUtcOffset());
    }
    finally
    {
      f.close();
    }
  }
}
