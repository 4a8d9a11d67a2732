/*
 * Writes one value for each type code into a SoxMsg, then reads the same bytes back through a
 * second SoxMsg in order. The checks cover each code's round trip, null and NaN reading back as
 * null, the raw bool bytes, and the exceptions for a bad bool and an unknown code. Reads must
 * follow the write order exactly, since each one consumes the next bytes.
 */
package com.gc5;

import com.gc5.comm.SoxMsg;

import java.io.IOException;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The value encoding that every reply and event is read with.
 */
public class SoxMsgTest
{
  @Test
  public void valuesRoundTripByType()
    throws Exception
  {
    SoxMsg m = SoxMsg.make('c');
    m.writeValue(BBoolean.TRUE, 1);
    // A null bool is written as well and reads back as null.
    m.writeValue(null, 1);
    m.writeValue(BInteger.make(200), 2);
    m.writeValue(BInteger.make(65000), 3);
    m.writeValue(BInteger.make(-7), 4);
    m.writeValue(BLong.make(5000000000L), 5);
    m.writeValue(BDouble.make(21.5), 6);
    m.writeValue(BDouble.make(Double.NaN), 6);
    // The 0.1 is compared with zero tolerance, so type 7 keeps full double precision.
    m.writeValue(BDouble.make(0.1), 7);
    m.writeValue(BString.make("abc"), 'e');
    // Raw bytes for readBool: 2 reads as null and 9 throws.
    m.u1(2);
    m.u1(9);

    SoxMsg r = SoxMsg.make(null, m.bytes, m.size);
    assertEquals('c', r.u1());
    // This skips the header byte that follows the command.
    r.u1();
    assertEquals(BBoolean.TRUE, r.readValue(1));
    assertNull(r.readValue(1));
    assertEquals(200, ((BInteger)r.readValue(2)).getInt());
    assertEquals(65000, ((BInteger)r.readValue(3)).getInt());
    assertEquals(-7, ((BInteger)r.readValue(4)).getInt());
    assertEquals(5000000000L, ((BLong)r.readValue(5)).getLong());
    assertEquals(21.5, ((BDouble)r.readValue(6)).getDouble(), 0);
    assertNull("NaN reads as null", r.readValue(6));
    assertEquals(0.1, ((BDouble)r.readValue(7)).getDouble(), 0);
    // A Str is read back by type 9 as well as 'e'.
    assertEquals("abc", r.readValue(9).toString());

    assertNull(r.readBool());
    try
    {
      r.readBool();
      fail("bool 9 is invalid");
    }
    catch (IOException e)
    {
    }
    try
    {
      // An unknown type code throws IllegalStateException, not the IOException given for a bad
      // bool.
      r.readValue(99);
      fail("unknown type");
    }
    catch (IllegalStateException e)
    {
    }
  }
}
