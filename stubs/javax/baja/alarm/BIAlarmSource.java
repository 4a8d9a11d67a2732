package javax.baja.alarm;
// Stand-in for the host's alarm framework (not the real one): raises alarms, takes their acks.

import javax.baja.sys.BBoolean;

public interface BIAlarmSource
{
  BBoolean ackAlarm(BAlarmRecord rec);
}
