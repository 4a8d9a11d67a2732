package sedona.dasp;
// Stand-in for the Sedona library's DASP message (not the real one): one received payload.

public class DaspMessage
{
  byte[] payload;
  DaspSession session;

  DaspMessage(DaspSession session, byte[] payload)
  {
    this.session = session;
    this.payload = payload;
  }

  public byte[] payload()
  {
    return payload;
  }

  public DaspSession session()
  {
    return session;
  }
}
