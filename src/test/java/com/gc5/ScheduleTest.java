package com.gc5;

import com.gc5.schedule.BIsmaSoxScheduleDeviceExt;

import javax.baja.sys.BAbsTime;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The schedule extension mirrors the device's schedule component, against the device stand-in.
 */
public class ScheduleTest
{
  @Test
  public void subscribedAndFetchedOnChange()
    throws Exception
  {
    SoxFixture f = new SoxFixture().start();
    try
    {
      BIsmaSoxScheduleDeviceExt s = f.device.getSchedule();
      s.setScheduleId(6);
      // lastRead is set after the properties.
      SoxFixture.waitFor(() -> !s.getLastRead().equals(BAbsTime.NULL));
      assertEquals("21.0", s.get("value").toString());
      assertEquals("480", s.get("start").toString());
      f.edit("value=21.0", "value=19.5");
      SoxFixture.waitFor(() -> s.get("value").toString().equals("19.5"));
    }
    finally
    {
      f.close();
    }
  }
}
