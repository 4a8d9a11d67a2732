/*
 * Builds offnormal records using the service's alarm class for the ack flag and routes them, and
 * acks by rerouting the same record.
 */
package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): makes a source's alarm records and routes them.

import javax.baja.naming.BOrdList;
import javax.baja.sys.*;

public class AlarmSupport
{
  public AlarmSupport(BIAlarmSource src, String alarmClass)
  {
    this.src = src;
    this.alarmClass = alarmClass;
  }

  public void setAlarmClass(String alarmClass) { this.alarmClass = alarmClass; }

  public BAlarmRecord newOffnormalAlarm(BFacets data)
  {
    BAlarmService service = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    BAlarmRecord r = new BAlarmRecord();
    r.setTimestamp(Clock.time());
    r.setSource(BOrdList.make(((BComponent)src).getNavOrd()));
    r.setAlarmClass(alarmClass);
    r.setSourceState(BSourceState.offnormal);
    r.setAckState(BAckState.unacked);
    r.setAckRequired(service.lookupAlarmClass(alarmClass).getAckRequired().isToOffnormal());
    r.setAlarmData(data);
    service.routeAlarm(r);
    return r;
  }

  public void ackAlarm(BAlarmRecord r)
  {
    r.setAckState(BAckState.acked);
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).routeAlarm(r);
  }

  private final BIAlarmSource src;
  private String alarmClass;
}
