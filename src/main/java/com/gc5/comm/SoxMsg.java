/*
 * Builds and parses Sox packets on top of Msg, with the command in the first byte and the reply
 * number in the second. The factories write that header, lowercase for requests, and makeRes
 * uppercases a request's command for its reply, so isRequest and the receive path tell them apart
 * by case. readValue and writeValue convert between Baja simple values and typed fields, using
 * type codes that are read from the packet or given by the caller.
 */
package com.gc5.comm;

import com.gc5.BIsmaSoxDevice;
import com.gc5.util.ByteArrayUtil;
import com.gc5.util.TextUtil;

import java.io.EOFException;
import java.io.IOException;

import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;

import sedona.Constants;

public class SoxMsg
  extends Msg
  implements Constants
{
  //////////////////////////////////////////////////////////////////////////
  // Creation
  //////////////////////////////////////////////////////////////////////////

  public static final int MAX_PACKET_SIZE = 1024;

  /**
   * Set by the receive path from the session's userData and by sendRequest before sending.
   */
  public BIsmaSoxDevice device;

  public static SoxMsg make()
  {
    return new SoxMsg();
  }

  public static SoxMsg make(BIsmaSoxDevice device, byte[] bytes, int size)
  {
    SoxMsg msg = new SoxMsg(bytes, size);
    msg.device = device;
    return msg;
  }

  /**
   * Writes the command followed by a fixed second byte; sendRequest replaces the reply number with
   * its own when it sends.
   */
  public static SoxMsg make(int cmd)
  {
    SoxMsg msg = SoxMsg.make();
    msg.u1(cmd);
    msg.u1(99);
    return msg;
  }

  public static SoxMsg prepareReq(int cmd)
  {
    // 255 is only a default, since sendRequest overwrites the reply number with its transaction
    // tag.
    return prepareReq(cmd, 255);
  }

  public static SoxMsg prepareReq(int cmd, int replyNum)
  {
    SoxMsg msg = SoxMsg.make();
    msg.u1(cmd);
    msg.u1(replyNum);
    return msg;
  }

  public static SoxMsg makeUpdateRequest(int targetAppId, int cmd)
  {
    // Five bytes: 'c', the reply number, a two-byte app id and a one-byte command.
    SoxMsg msg = SoxMsg.make();
    msg.u1('c');
    msg.u1(255);
    msg.u2(targetAppId);
    msg.u1(cmd);
    return msg;
  }

  public static SoxMsg makeSubscribeRequest(int targetAppId, int eventMask)
  {
    SoxMsg msg = SoxMsg.make();
    msg.u1('s');
    msg.u1(255);
    msg.u2(targetAppId);
    msg.u1(eventMask);
    return msg;
  }

  public static SoxMsg makeUnsubscribeRequest(int targetAppId, int eventMask)
  {
    SoxMsg msg = SoxMsg.make();
    msg.u1('u');
    msg.u1(255);
    msg.u2(targetAppId);
    msg.u1(eventMask);
    return msg;
  }

  public static SoxMsg makeRes(SoxMsg req)
  {
    SoxMsg msg = SoxMsg.make();
    // A request 'r' gives a reply starting with 'R' that carries the same reply number.
    msg.u1(Character.toUpperCase((char)req.getCommand()));
    msg.u1(req.replyNum());
    return msg;
  }

  ////////////////////////////////////////////////////////////////
  // Access
  ////////////////////////////////////////////////////////////////

  public boolean isRequest()
  {
    // Only a lowercase first byte counts, so uppercase replies and '!' failures are not requests.
    return bytes[0] >= 'a' && bytes[0] <= 'z';
  }

  public boolean isFailed()
  {
    return bytes[0] == '!';
  }

  public int getCommand()
  {
    return bytes[0];
  }

  public String toString()
  {
    return new StringBuffer("SoxMsg [device=")
      .append((device == null) ? "null" : device.toPathString()).append(']')
      .append(ByteArrayUtil.toString(this.bytes, this.size)).toString();
  }

  ////////////////////////////////////////////////////////////////
  // Read Sedona Types
  ////////////////////////////////////////////////////////////////

  /**
   * Read a self-describing value.
   */
  public BSimple readValue()
    throws IOException
  {
    // The first byte gives the type code for the rest of the value.
    int type = read();
    return readValue(type);
  }

  /**
   * Read a value based on the type.
   */
  public BSimple readValue(int type)
    throws IOException
  {
    switch (type)
    {
      case 0:
        // Type 0 carries no data and reads as null.
        return null;
      case 1:
        return readBool();
      case 2:
        return BInteger.make(u1());
      case 3:
        return BInteger.make(u2());
      case 4:
        return BInteger.make(i4());
      case 5:
        return BLong.make(i8());
      case 6:
        float f = f4();
        // A NaN float reads as null, so null can be carried in a float field.
        return (Float.isNaN(f)) ? null : BDouble.make(f);
      case 7:
        return BDouble.make(f8());
      case 8:
        int len = u2();
        if (len == 0)
        {
          // A zero length returns the shared default value rather than a new empty one; strings
          // below do the same.
          return BBlob.DEFAULT;
        }
        return BBlob.make(buf(len));
      case 9:
      case 'e':
        len = u2();
        if (len == 0)
        {
          return BString.DEFAULT;
        }
        return BString.make(str(len));
    }
    // The type is shown as a character so that a letter code reads clearly in the message.
    throw new IllegalStateException(new StringBuffer("Unknown value type ")
      .append((char)type).toString());
  }

  /**
   * Read a nullable boolean
   */
  public BBoolean readBool()
    throws IOException
  {
    int c = u1();
    switch (c)
    {
      case 0:
        return BBoolean.FALSE;
      case 1:
        return BBoolean.TRUE;
      case 2:
        return null;
    }
    // Any byte other than 0, 1 or 2 fails rather than being taken as false.
    throw new IOException(new StringBuffer("invalid bool:").append(c).toString());
  }

  /**
   * Read a buffer of the given length.
   */
  public byte[] buf(int len)
    throws IOException
  {
    // Short data fails the read rather than returning a zero-padded array.
    byte[] bi = new byte[len];
    try
    {
      for (int i = 0; i < len; ++i)
      {
        bi[i] = (byte)u1();
      }
    }
    catch (EOFException debug)
    {
      System.out.println(new StringBuffer("Found fewer than ").append(len)
        .append(" bytes, got partial buf").toString());
      throw debug;
    }
    return bi;
  }

  /**
   * Put a buffer given as hex digits into the message
   */
  public void buf(String val)
  {
    // Consumes two characters per byte, the first as the high four bits: digit values 1 and 2 give
    // 0x12.
    for (int i = 0; i < val.length();)
    {
      int high = TextUtil.hexCharToInt(val.charAt(i++));
      int value = (high << 4) | TextUtil.hexCharToInt(val.charAt(i++));
      u1(value);
    }
  }

  /**
   * Read a fixed length string
   */
  public String str(int len)
    throws IOException
  {
    // All len bytes are read even after a zero, so the position stays aligned, but only the text
    // before the first zero is kept: 'a', 'b', 0, 'x' with len 4 gives "ab".
    StringBuffer str = new StringBuffer();
    boolean done = false;
    for (int i = 0; i < len; ++i)
    {
      int c = u1();
      if (c == 0)
      {
        done = true;
      }
      if (!done)
      {
        str.append((char)c);
      }
    }
    return str.toString();
  }

  ////////////////////////////////////////////////////////////////
  // Write Sedona Types
  ////////////////////////////////////////////////////////////////

  /**
   * Write a value based on specified type.
   */
  public void writeValue(BSimple val, int type)
    throws IOException
  {
    // val must be the Baja type the chosen case casts to, or the cast throws ClassCastException.
    switch (type)
    {
      case 0:
        // Type 0 writes nothing, matching readValue, which reads nothing and returns null.
        return;
      case 1:
        writeBool((BBoolean)val);
        return;
      case 2:
        u1(((BNumber)val).getInt());
        return;
      case 3:
        u2(((BNumber)val).getInt());
        return;
      case 4:
        i4(((BNumber)val).getInt());
        return;
      case 5:
        i8(((BNumber)val).getLong());
        return;
      case 6:
        f4(((BNumber)val).getFloat());
        return;
      case 7:
        f8(((BNumber)val).getDouble());
        return;
      case 8:
        // Type 8 takes the blob as hex digits held in a BString.
        String buf = ((BString)val).getString();
        u2(buf.length());
        buf(buf);
        return;
      case 'e':
        String tmp = ((BString)val).getString();
        // The declared length is one more than the string's character count.
        u2(tmp.length() + 1);
        str(tmp);
        return;
    }
    throw new IllegalStateException(
      new StringBuffer("Unknown value type ").append(type).append('\'')
      .append((char)type).append('\'').toString());
  }

  public void writeBool(BBoolean val)
  {
    if (val == null)
    {
      // Null is written as 2, which readBool reads back as null.
      u1(2);
    }
    else
    {
      bool(val.getBoolean());
    }
  }

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  private SoxMsg(byte[] bytes, int size)
  {
    super(new byte[size]);
    // The first size bytes are copied into a new array of exactly that size, so the caller may
    // reuse its buffer.
    System.arraycopy(bytes, 0, this.bytes, 0, size);
    this.size = size;
  }

  public SoxMsg()
  {
    super();
  }

} // SoxMsg
