package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): one alarm record.

import java.util.UUID;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.*;

public class BAlarmRecord
  extends BStruct
{
  /**
   * The id is kept as a random string here, while the host's alarm record holds it as a BUuid.
   */
  public static final Property uuid = newProperty(0, "", null);
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);
  public static final Property source = newProperty(0, BOrdList.make(new BOrd[0]), null);
  public static final Property alarmClass = newProperty(0, "", null);
  public static final Property sourceState = newProperty(0, BSourceState.normal, null);
  public static final Property ackState = newProperty(0, BAckState.acked, null);
  public static final Property ackRequired = newProperty(0, false, null);
  public static final Property normalTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property alarmData = newProperty(0, BFacets.NULL, null);
  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);
  public Type getType() { return TYPE; }

  public BAlarmRecord()
  {
    setUuid(UUID.randomUUID().toString());
    setTimestamp(Clock.time());
  }

  public String getUuid() { return getString(uuid); }
  public void setUuid(String v) { setString(uuid, v, null); }
  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }
  public BOrdList getSource() { return (BOrdList)get(source); }
  public void setSource(BOrdList v) { set(source, v, null); }
  public String getAlarmClass() { return getString(alarmClass); }
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }
  public BSourceState getSourceState() { return (BSourceState)get(sourceState); }
  public void setSourceState(BSourceState v) { set(sourceState, v, null); }
  public BAckState getAckState() { return (BAckState)get(ackState); }
  public void setAckState(BAckState v) { set(ackState, v, null); }
  public boolean getAckRequired() { return getBoolean(ackRequired); }
  public void setAckRequired(boolean v) { setBoolean(ackRequired, v, null); }
  public BAbsTime getNormalTime() { return (BAbsTime)get(normalTime); }
  public void setNormalTime(BAbsTime v) { set(normalTime, v, null); }
  public BFacets getAlarmData() { return (BFacets)get(alarmData); }
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }
}
