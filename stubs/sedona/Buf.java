package sedona;
// Stand-in for the Sedona library's byte buffer (not the real one): big-endian; writes append at
// size, reads go from pos.

import java.io.EOFException;
import java.util.Arrays;

public class Buf
{
  public byte[] bytes;
  public int size, pos;

  public Buf()
  {
    bytes = new byte[64];
  }

  public Buf(byte[] b)
  {
    bytes = b;
    size = b.length;
  }

  public void u1(int v)
  {
    if (size == bytes.length)
    {
      bytes = Arrays.copyOf(bytes, size * 2 + 16);
    }
    bytes[size++] = (byte)v;
  }

  public void u2(int v)
  {
    u1(v >> 8);
    u1(v);
  }

  public void i4(int v)
  {
    u2(v >> 16);
    u2(v);
  }

  public void i8(long v)
  {
    i4((int)(v >> 32));
    i4((int)v);
  }

  public void f4(float v)
  {
    i4(Float.floatToIntBits(v));
  }

  public void f8(double v)
  {
    i8(Double.doubleToLongBits(v));
  }

  public void str(String s)
  {
    for (int i = 0; i < s.length(); i++)
    {
      u1(s.charAt(i));
    }
    u1(0);
  }

  public void write(byte[] b, int off, int len)
  {
    for (int i = 0; i < len; i++)
    {
      u1(b[off + i]);
    }
  }

  public int read()
  {
    return pos < size ? bytes[pos++] & 0xFF : -1;
  }

  public int read(byte[] b, int off, int len)
  {
    int n = Math.min(len, size - pos);
    if (n <= 0)
    {
      return len == 0 ? 0 : -1;
    }
    System.arraycopy(bytes, pos, b, off, n);
    pos += n;
    return n;
  }

  public int u1()
    throws EOFException
  {
    int c = read();
    if (c < 0)
    {
      throw new EOFException();
    }
    return c;
  }

  public int u2()
    throws EOFException
  {
    return u1() << 8 | u1();
  }

  public int i4()
    throws EOFException
  {
    return u2() << 16 | u2();
  }

  public long i8()
    throws EOFException
  {
    return (long)i4() << 32 | i4() & 0xFFFFFFFFL;
  }

  public float f4()
    throws EOFException
  {
    return Float.intBitsToFloat(i4());
  }

  public double f8()
    throws EOFException
  {
    return Double.longBitsToDouble(i8());
  }

  public String str()
    throws EOFException
  {
    StringBuffer s = new StringBuffer();
    for (int c; (c = u1()) != 0; )
    {
      s.append((char)c);
    }
    return s.toString();
  }

  public void seek(int pos)
  {
    this.pos = pos;
  }

  public void skipBytes(int n)
  {
    pos += n;
  }

  public int available()
  {
    return size - pos;
  }

  public byte[] trim()
  {
    return Arrays.copyOf(bytes, size);
  }
}
