package javax.baja.sys;
// Stand-in for the host's byte blob value (not the real one); encoded as hex.
import java.util.HexFormat;

public final class BBlob extends BSimple
{
  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  public static final Type TYPE = Sys.loadType(BBlob.class);
  byte[] b;

  BBlob(byte[] b) { this.b = b; }
  public static BBlob make(byte[] b) { return new BBlob((byte[])b.clone()); }
  public byte[] copyBytes() { return (byte[])b.clone(); }
  public String toString() { return HexFormat.of().formatHex(b); }
  public Type getType() { return TYPE; }
}
