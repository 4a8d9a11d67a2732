/*
 * Brings the alarms stored in an AlarmFile component on a Sox-connected device into the station
 * alarm system. When the extension is enabled and the device is up, it finds that component in the
 * device's app tree, subscribes to it and records its id in alarmId. A change of alarmCount then
 * starts readAlarm, which reads the component's persisted store and parses its fixed-size records.
 * Each record newer than lastAlarmTime is routed as an offnormal alarm through AlarmSupport or as
 * a return to normal through toNormal. readAlarm runs one read at a time through syncObj and
 * executeInProgress, and the client is created lazily and dropped after each subscribe or read.
 */
package com.gc5.alarm;

import com.gc5.BIsmaSoxDevice;
import com.gc5.comm.SoxClient;
import com.gc5.comm.SoxComponent;
import com.gc5.util.TextUtil;
import com.gc5.util.TimeUtil;

import java.io.IOException;

import javax.baja.alarm.AlarmSupport;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.alarm.BSourceState;
import javax.baja.collection.BICollection;
import javax.baja.driver.alarm.BAlarmDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.util.Array;

import sedona.Buf;
import sedona.Schema;
import sedona.Slot;

/**
 * Device extension that also acts as the alarm source of the records it routes. Its parent must be
 * a BIsmaSoxDevice.
 */
public class BIsmaSoxAlarmDeviceExt extends BAlarmDeviceExt implements BIAlarmSource {

    /*-
     defaultValue {@code false}
     */
    public boolean getEnabled() {
        return getBoolean(enabled);
    }

    /**
     * While the component is running, a change here resubscribes or unsubscribes the AlarmFile
     * component through changed.
     */
    public void setEnabled(boolean v) {
        setBoolean(enabled, v, null);
    }
    /*+ enabled defaultValue {@code false} @ */
    public static final Property enabled = newProperty(0, false, null);
    /*-
   defaultValue {@code "Default Alarm Class"}
   */
    public String getAlarmClass() {
        return getString(alarmClass);
    }

    public void setAlarmClass(String v) {
        setString(alarmClass, v, null);
    }
    /*+ alarmClass defaultValue {@code "Default Alarm Class"}  @ */
    public static final Property alarmClass = newProperty(0, "Default Alarm Class", BFacets.make("fieldEditor", BString.make("alarm:AlarmClassFE")));
    /*-
   defaultValue {@code 0}
   */
    public int getAlarmCount() {
        return getInt(alarmCount);
    }

    /**
     * Once running, a new count that differs from lastAlarmCount starts readAlarm through changed,
     * but only while alarmId is positive.
     */
    public void setAlarmCount(int v) {
        setInt(alarmCount, v, null);
    }
    /*+ alarmCount defaultValue {@code 0} @ */
    public static final Property alarmCount = newProperty(5, 0, null);

    /*-
   defaultValue {@code 0}
   */
    public int getAlarmId() {
        return getInt(alarmId);
    }

    /**
     * getAlarmEntry sets this to the found component's id, and unsubscribing sets it to -1, which
     * stops count changes from starting reads.
     */
    public void setAlarmId(int v) {
        setInt(alarmId, v, null);
    }
    /*+ alarmId defaultValue {@code 0} @ */
    public static final Property alarmId = newProperty(5, 0, null);

    /*
         defaultValue {@code BAbsTime.NULL}
         */
    public BAbsTime getLastReceiveTime() {
        return (BAbsTime) get(lastReceiveTime);
    }

    /**
     * readAlarm sets this only when getAlarmData returns 0, so a failed or skipped read leaves the
     * previous time.
     */
    public void setLastReceiveTime(BAbsTime v) {
        set(lastReceiveTime, v, null);
    }
    /*+ lastReceiveTime defaultValue {@code BAbsTime.NULL} @ */
    public static final Property lastReceiveTime = newProperty(9, BAbsTime.NULL, BFacets.make("showSeconds", BBoolean.TRUE));

    /*
             defaultValue {@code BAbsTime.NULL}
             */
    public BAbsTime getLastAlarmTime() {
        return (BAbsTime) get(lastAlarmTime);
    }

    /**
     * High-water mark for routing: only records whose normal or offnormal time is after this value
     * are routed again.
     */
    public void setLastAlarmTime(BAbsTime v) {
        set(lastAlarmTime, v, null);
    }
    /*+ lastAlarmTime defaultValue {@code BAbsTime.NULL} @ */
    public static final Property lastAlarmTime = newProperty(9, BAbsTime.NULL, BFacets.make("showSeconds", BBoolean.TRUE));

    public Type getType() {
        return TYPE;
    }

    public BIcon getIcon() {
        return icon;
    }

    public boolean isParentLegal(BComponent parent) {
        return parent instanceof BIsmaSoxDevice;
    }

    public final BIsmaSoxDevice getSoxDevice() {
        return (BIsmaSoxDevice) getDevice();
    }

    /**
     * True only while the store file is being transferred from the device, and cleared again on
     * success, failure and in the finally block.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Seeding lastAlarmCount from the saved count means a read starts only once the device reports
     * a different count. The direct getAlarmData call at the end does an initial read without the
     * read lock and does not update lastReceiveTime.
     */
    public void started() throws Exception {
        super.started();
        alarmSupport = new AlarmSupport(this, getAlarmClass());
        lastAlarmCount = getAlarmCount();
        active = false;

        if (getEnabled() == true && alarmSubscribed == false) {
            subscribeAlarmComponent(true);
        }

        getAlarmData();
    }

    /**
     * subscribeAlarmComponent returns early and leaves alarmSubscribed false while the device is
     * down, so the subscription is tried again here.
     */
    public void atSteadyState() throws Exception {
        super.atSteadyState();
        if (getEnabled() == true && alarmSubscribed == false) {
            subscribeAlarmComponent(true);
        }
    }

    public void changed(Property property, Context cx) {
        super.changed(property, cx);
        if (!isRunning()) {
            return;
        }

        // When the extension is enabled, any existing subscription is dropped first, which also
        // sets alarmId to -1, and is then made again. This search also sets a fresh alarmId.
        if (property == enabled) { 
            try {
                if (getEnabled() == true) {
                    if (alarmSubscribed == true) {
                        subscribeAlarmComponent(false);
                    }
                    subscribeAlarmComponent(true);

                } else {
                    subscribeAlarmComponent(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (property == alarmCount || property == alarmId) {
            // A read happens only when the count differs from the one last handled. lastAlarmCount
            // moves only with a read with a valid id, before it, so an alarmId set during that read
            // does not start a second read on the same thread.
            if (getAlarmCount() != lastAlarmCount) {
                // An alarmId of zero or less means no AlarmFile was found or the component was
                // unsubscribed. The count change is then ignored and lastAlarmCount is left as it
                // was, so a later change can still start a read.
                if (getAlarmId() > 0) {
                    lastAlarmCount = getAlarmCount();
                    readAlarm();
                }
            }
        }
    }

    /**
     * The device subscription is released before the framework stops the extension.
     */
    public void stopped() throws Exception {
        subscribeAlarmComponent(false);
        super.stopped();
    }

    /**
     * Returns without any change when the device is down. Otherwise each call searches the app
     * tree again for the AlarmFile component before it subscribes or unsubscribes. Exceptions are
     * printed and swallowed, and the client is dropped at the end, so the next operation builds a
     * new SoxClient.
     */
    public void subscribeAlarmComponent(boolean subscribe) throws Exception {

        BIsmaSoxDevice bd = getSoxDevice();

        if (bd.isDown()) {
            System.out.println("Device is down.");
            return;
        }

        try {
            getClient();

            alarm = getAlarmEntry(client.loadApp());

            if (subscribe == true) {
                client.subscribe(alarm, 2);
                alarmSubscribed = true;

            } else {
                // The id is set to -1 before unsubscribing, so changed starts no reads during or
                // after the unsubscribe.
                setAlarmId(-1);
                client.unsubscribe(alarm, 2);
                alarmSubscribed = false;
            }
        } catch (Schema.MissingKitManifestException mme) {
            mme.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        client = null;
    }

    /**
     * Recursively searches the component tree for the AlarmFile component.
     *
     * @param sc root component to start checking.
     * @return the last AlarmFile component found, or null if none was ever found.
     * @throws Exception
     */
    private final SoxComponent getAlarmEntry(SoxComponent sc) throws Exception {
        // Depth-first walk over the children. A matching child ends the scan only at its own
        // level. Parent levels keep scanning their remaining siblings, and the result is passed
        // back through the alarmComp field, not through the recursive return values. If nothing
        // matches, the value from an earlier search is returned.
        SoxComponent[] sa = sc.children();
        Slot slot;

        if (sa.length > 0) {
            for (int i = 0; i < sa.length; ++i) {
                if (sa[i].type.toString().equalsIgnoreCase("iSMA_controlApi::AlarmFile")) {
                    int x = 0;
                    // Copies the slot values read from the device until the first action slot or
                    // the end of the slot list.
                    while ((slot = sa[i].type.slot(x++)) != null && !slot.isAction()) {
                        sa[i].set(slot, client.readProp(sa[i], slot));
                    }
                    alarmComp = sa[i];
                    // Setting the id fires changed. During a read this starts no second read,
                    // because lastAlarmCount was already updated.
                    setAlarmId(sa[i].id());
                    break;
                }
                getAlarmEntry(sa[i]);
            }
        }
        return alarmComp;
    }

    public void readAlarm() {

        // This check is repeated in getAlarmData, so a read that is waiting for the lock still
        // gets return code 1 if the device goes down meanwhile.
        if (getSoxDevice().isDown() == true || getEnabled() == false) {
            getSoxDevice().getCommunicator().getLog().message(getSoxDevice().getName() + " Is Down or disabled.");
            return;
        }

        synchronized (syncObj) {
            // The while loop waits again after any wake-up until the running read has cleared the
            // flag. An interrupt is printed and the thread keeps waiting.
            while (executeInProgress) {
                try { // Wait for the current read to complete.
                    syncObj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            executeInProgress = true;
        }


        try {
            // Only code 0 updates lastReceiveTime. The other codes are only logged, with "no new
            // alarms" logged at trace level.
            switch (getAlarmData()) {
                case 0:
                    setLastReceiveTime(BAbsTime.now());
                    break;
                case 1:
                    getSoxDevice().getCommunicator().getLog().message(
                            getSoxDevice().getName() + " Is Down or disabled.");
                    break;
                case 2:
                    getSoxDevice().getCommunicator().getLog().trace(getSoxDevice().getName() + " ~ No new alarms.");
                    break;
                case 3:
                    getSoxDevice().getCommunicator().getLog().message(getSoxDevice().getName() + " ~ Alarm Database not found.");
                    break;
                default:
                    getSoxDevice().getCommunicator().getLog().message(getSoxDevice().getName() + " ~ Unable to get the alarms.");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the guarded switch whether it worked or threw, so the flag is always
        // cleared and one waiting reader is woken.
        synchronized (syncObj) {
            executeInProgress = false;
            syncObj.notify();
        }
    }

    /**
     * Returns 1 when the device is down or the extension is disabled, 0 after the records are
     * parsed and routed, and -1 when any step throws.
     */
    public int getAlarmData() {

        /*
         * 1: device is down or alarms are disabled. 0: ok
         */

        BIsmaSoxDevice d = getSoxDevice();
        if (d.isDown() || getEnabled() == false) {
            System.out.println("Device is down or alarm feature is not enabled.");
            return 1;
        }

        try {
            getClient();

            // The component is first loaded by its stored id. If that load gives nothing or a
            // component of another type, the tree is searched again, and the component is
            // subscribed if that has not happened yet.
            alarm = client.load(getAlarmId());
            if (alarm == null || !alarm.type.toString().equalsIgnoreCase("iSMA_controlApi::AlarmFile")) {
                alarm = getAlarmEntry(client.loadApp());
                if (alarmSubscribed == false) {
                    client.subscribe(alarm, 2);
                    alarmSubscribed = true;
                }
            }
            Slot slot;
            int i = 0;

            // The slot values are refreshed before the store file is read, so the component
            // reflects the device's current state.
            while ((slot = alarm.type.slot(i++)) != null && !slot.isAction()) {
                alarm.set(slot, client.readProp(alarm, slot));
            }

            BTimeZone tz = null;
            int sDiff = 0;
            String timeZoneId = "";

            // When the device's time sync has a timeId above 1, its UTC offset is turned from
            // seconds into milliseconds and its zone name is looked up. For example, an offset of
            // 3600 gives an sDiff of 3600000.
            if (d.getTimeSync().getTimeId() > 1) {
                sDiff = d.getTimeSync().getUtcOffset() * 1000;
                tz = TimeZoneDatabase.getTimeZone(d.getTimeSync().getTimezone());
            }

            // The station's local zone is used when no zone was found or when the zone's offset
            // does not equal the device's offset.
            if (tz == null || tz.getUtcOffset() != sDiff) {
                System.out.println("Time is null.");
                tz = BTimeZone.getLocal();
            }
            active = true;
            Buf b = client.readPstoreFile(alarm);
            active = false;
            b.seek(0);

            // Header layout: a 2-byte magic value, 2 skipped bytes and a 4-byte integer that is
            // read and discarded. The records start at byte 80.
            int magic = b.u2(); // Read and verify magic.
            if (magic != 0xC01E) {
                throw new IOException("Invalid magic number 0x" + Integer.toHexString(magic));
            }

            b.skipBytes(2);
            b.i4();

            b.seek(80);

            int read = 0;

            Array records = new Array(AlarmRec.class);

            // Each record takes an 80-byte slot and is read only while a whole slot remains. It
            // holds a timestamp (zero or negative ends the list), the normal and offnormal times,
            // a source id, the value, the alarm and transition states, then a text length followed
            // by the text.
            while (b.available() >= 80) {
                AlarmRec rec;
                long ts = b.i8();
                if (ts <= 0) {
                    break;
                }

                long normts = b.i8();
                long offnormts = b.i8();
                int sourceId = b.i4();

                String typeName, sourcePath, sourceName;
                int alarmClassCode;

                // The source id names a component on the device. Its parent gives the source name
                // and path, and the component itself gives the class code and type name. An
                // unknown id gives placeholder values and class code 3.
                SoxComponent comp = client.load(sourceId);

                if (comp == null) {
                    sourceName = "N/A";
                    // toNormal matches open alarms against pointName, which is set again to each
                    // record's own source name before it returns to normal.
                    pointName = "N/A";
                    sourcePath = "N/A";
                    alarmClassCode = 3;
                    typeName = "N/A";
                } else {
                    sourceName = comp.parent().name();
                    pointName = sourceName;
                    sourcePath = comp.parent().path();
                    alarmClassCode = comp.getInt("alarmClass");
                    typeName = comp.type.name;

                }

                int valueType;
                // The value type tells AlarmRec how to show the raw 4-byte value: 0 as a boolean,
                // 1 as float bits, any other value as N/A.
                if (typeName.equals("BooleanChangeOfStateAlarmExt")) {
                    valueType = 0;
                } else if (typeName.equals("OutOfRangeAlarmExt")) {
                    valueType = 1;
                } else {
                    valueType = 2;
                }

                int value = b.i4();
                int alarmState = b.u2();
                int txState = b.u2();
                int textLen = b.u2();
                byte[] text = new byte[textLen];
                b.read(text, 0, textLen);

                // Jumps to the start of the next slot whatever the text length was. For example,
                // after the third record (read 2) the next read begins at 2*80+80+80 = 320.
                b.seek((read + 1) * 80 + 80);

                rec = new AlarmRec(ts, normts, offnormts, sourceName, sourcePath, valueType, value, alarmClassCode, alarmState, txState, textLen, text);
                records.add(rec);
                read++;

            }

            // States 1, 2 and 4 are raised as offnormal with the offnormal time, state 3 returns
            // to normal with the normal time, and any other state is skipped. Every routed record
            // moves lastAlarmTime to its own main timestamp.
            for (i = 0; i < records.size(); ++i) {
                AlarmRec rec = (AlarmRec) records.get(i);

                if (BAbsTime.make(rec.toOffNormalMillis).isAfter(getLastAlarmTime()) || BAbsTime.make(rec.toNormalMillis).isAfter(getLastAlarmTime())) {
                    switch (rec.alarmState) {
                        case 1:
                        case 2:
                        case 4:
                            raiseAlarm(rec.sourcePath, rec.sourceName, BAbsTime.make(rec.toOffNormalMillis, tz).encodeToString(), rec.message, rec.offNormalValue, rec.alarmClass, true);
                            setLastAlarmTime(BAbsTime.make(rec.millis, tz));
                            break;
                        case 3:
                            pointName = rec.sourceName;
                            raiseAlarm(rec.sourcePath, rec.sourceName, BAbsTime.make(rec.toNormalMillis, tz).encodeToString(), rec.message, rec.offNormalValue, rec.alarmClass, false);
                            setLastAlarmTime(BAbsTime.make(rec.millis, tz));
                            break;
                    }
                }
            }
            
            return 0;
        } catch (Exception e) {
            active = false;
            e.printStackTrace();
        } finally {
            active = false;
            client = null;
        }
        // A failed read is not reported as success, so lastReceiveTime stays.
        return -1;
    }

    /**
     * The nested BFacets.make calls merge six single-key facets into one set. The priority facet
     * holds the AlarmRec class text, such as "75".
     */
    public boolean raiseAlarm(String sourcePath, String sourceName, String timestamp, String alarmMessage, String offNormValue, String alarmClass, boolean offNormal) {
        try {
            if (offNormal == false) { //for toNormal
                toNormal(BFacets.make(BFacets.make("source", sourcePath),
                        BFacets.make(BFacets.make("sourceName", sourceName),
                        BFacets.make(BFacets.make("timestamp", timestamp),
                        BFacets.make(BFacets.make("msgText", alarmMessage),
                        BFacets.make(BFacets.make("offnormalValue", offNormValue),
                        BFacets.make("priority", alarmClass)))))));
            } else {
                // The current alarmClass property is applied again before each offnormal alarm, so
                // a changed property takes effect.
                alarmSupport.setAlarmClass(getAlarmClass());
                alarmSupport.newOffnormalAlarm(BFacets.make(BFacets.make("source", sourcePath),
                        BFacets.make(BFacets.make("sourceName", sourceName),
                        BFacets.make(BFacets.make("timestamp", timestamp),
                        BFacets.make(BFacets.make("msgText", alarmMessage),
                        BFacets.make(BFacets.make("offnormalValue", offNormValue),
                        BFacets.make("priority", alarmClass)))))));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns an empty record without routing anything when no alarm service is available.
     * Otherwise it searches every non-normal alarm for those whose sourceName facet equals
     * pointName and routes a normal copy of each one.
     */
    public BAlarmRecord toNormal(BFacets data) throws Exception {
        BAlarmRecord lastRecord = new BAlarmRecord();

        if (getAlarmService() == null) {
            return new BAlarmRecord();
        }

        boolean ackToNormal = alarmCls.getAckRequired().isToNormal();
        StringBuffer bq = new StringBuffer("alarm:|bql:select * where ");
        bq.append("sourceState != alarm:SourceState.normal");
        BOrd bo = BOrd.make(bq.toString());
        BICollection alarms = (BICollection) bo.resolve(alarmService).get();
        Cursor cursor = alarms.cursor();
        boolean wasOffnormal = false;
        BString pointNameValue = BString.make(pointName);

        while (cursor.next()) {
            BAlarmRecord current = (BAlarmRecord) cursor.get();
            // Records from other sources are skipped. Records from this source count as matched,
            // including alert ones that are skipped next, so a source with only alert records
            // routes nothing.
            if (!pointNameValue.equals(current.getAlarmData().get("sourceName"))) {
                continue;
            }
            wasOffnormal = true;
            BAlarmRecord ar = (BAlarmRecord) current.newCopy(true);

            if (ar.getSourceState() == BSourceState.alert) {
                continue;
            }


            ar.setSource(getSourceOrd());
            ar.setAlarmClass(getAlarmClass());
            ar.setNormalTime(Clock.time());
            ar.setSourceState(BSourceState.normal);
            // An ack required earlier is kept, and a return to normal that needs an ack also sets
            // the record to unacked.
            ar.setAckRequired(ar.getAckRequired() || ackToNormal);
            ar.setAlarmData(BFacets.make(ar.getAlarmData(), data));

            if (ackToNormal) {
                ar.setAckState(BAckState.unacked);
            }

            if (getAlarmService() != null) {
                getAlarmService().routeAlarm(ar);
            }
            lastRecord = ar;
        }

        // With no open record for the source, a new normal record that carries only the given data
        // is routed.
        if (!wasOffnormal) {
            if (ackToNormal) {
                lastRecord.setAckState(BAckState.unacked);
            }
            lastRecord.setSource(getSourceOrd());
            lastRecord.setAlarmClass(getAlarmClass());
            lastRecord.setNormalTime(Clock.time());
            lastRecord.setSourceState(BSourceState.normal);
            lastRecord.setAckRequired(ackToNormal);
            lastRecord.setAlarmData(data);

            if (getAlarmService() != null) {
                getAlarmService().routeAlarm(lastRecord);
            }
        }
        return lastRecord;
    }

    /**
     * Lazy fetches BAlarmService service if one has not yet been initialized.
     */
    private final BAlarmService getAlarmService() {
        // The service and the alarm class used by toNormal are looked up once and cached. Later
        // changes to the alarmClass property do not change alarmCls.
        if (alarmService == null) {
            try {
                alarmService = (BAlarmService) Sys.getService(BAlarmService.TYPE);
                alarmCls = alarmService.lookupAlarmClass(getAlarmClass());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return alarmService;
    }

    /**
     * The extension's own nav ord is set as the source of every record routed by toNormal.
     */
    public BOrdList getSourceOrd() {
        return BOrdList.make(getNavOrd());
    }

    /**
     * Reports success without changing any state.
     */
    public BBoolean doAckAlarm(BAlarmRecord ack) throws Exception {
        return BBoolean.make(true);
    }

    /**
     * Does not route the given record. It starts a full read of the device's alarm store instead.
     */
    public void doRouteAlarm(BAlarmRecord record) throws Exception {
        readAlarm();
    }

    /**
     * Acknowledge an alarm record provided.
     */
    public BBoolean ackAlarm(BAlarmRecord ack) {
        // Acks are passed to AlarmSupport, and a failure is reported as false, not thrown.
        try {
            alarmSupport.ackAlarm(ack);
        } catch (Exception e) {
            e.printStackTrace();
            return BBoolean.make(false);
        }
        return BBoolean.make(true);

    }

    /**
     * Callers then use the client field directly. Every operation sets it back to null, so each
     * one starts with a new client.
     */
    public SoxClient getClient() {
        if (client == null) {
            client = new SoxClient(getSoxDevice());
        }
        return client;
    }

    /**
     * Initializes the instance fields.
     */
    private final void initialize() {
        // The constructor calls this to give every runtime field its start state before the
        // component starts.
        syncObj = new Object();
        executeInProgress = false;
        alarmSubscribed = false;
        alarmService = null;
        pointName = "";
        lastAlarmCount = 0;
        alarm = null;
        alarmComp = null;
        active = false;

    }

    public BIsmaSoxAlarmDeviceExt() {
        initialize();
    }
    private SoxClient client;
    /**
     * Lock and condition object for executeInProgress, which lets only one readAlarm run at a
     * time.
     */
    Object syncObj;
    boolean executeInProgress;
    boolean alarmSubscribed;
    private AlarmSupport alarmSupport;
    /**
     * Alarm class from the first getAlarmService lookup. toNormal reads from it whether a return
     * to normal needs an ack.
     */
    BAlarmClass alarmCls;
    BAlarmService alarmService;
    /**
     * Source name that toNormal matches against open alarms. Record parsing and routing overwrite
     * it.
     */
    String pointName;
    /**
     * Alarm count last acted on, compared in changed to detect new alarms.
     */
    int lastAlarmCount;
    SoxComponent alarm;
    /**
     * Holds the search result across the recursive getAlarmEntry calls.
     */
    SoxComponent alarmComp;
    boolean active;
    //----------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------
    public static BIcon icon;
    //-----------------------------------------------------------------
    // Class
    //----------------------------------------------------------------------
    public static final Type TYPE = Sys.loadType(BIsmaSoxAlarmDeviceExt.class);

    static {
        icon = BIcon.make("module://icons/x16/alarm.png");

    }

    /**
     * Turns one raw store record into display values: epoch milliseconds, value text, priority
     * text, transition text and message text.
     */
    private static class AlarmRec {

        public AlarmRec(long nanos,
                long toNormalNanos,
                long toOffNormalNanos,
                String sourceName,
                String sourcePath,
                int offNormalValueType,
                int offNormalValue,
                int alarmClass,
                int alarmState,
                int txState,
                int messageLen,
                byte[] message) {
            // The stored times are nanoseconds after TimeUtil.epochMillis. For example, 5000000000
            // ns becomes epochMillis + 5000 ms.
            this.millis = TimeUtil.epochMillis + (nanos / 1000000L);

            this.toNormalMillis = TimeUtil.epochMillis + (toNormalNanos / 1000000L);
            this.toOffNormalMillis = TimeUtil.epochMillis + (toOffNormalNanos / 1000000L);

            this.sourceName = sourceName;
            // The "/app" prefix is added to the parent component path taken from the device.
            this.sourcePath = "/app" + sourcePath;

            String valueText;
            switch (offNormalValueType) {
                case (0):
                    valueText = (offNormalValue == 0) ? "False" : "True";
                    break;


                case (1):
                    // The raw integer holds float bits. For example, 0x3F800000 becomes "1.0".
                    float pf = Float.intBitsToFloat(offNormalValue);
                    valueText = Float.toString(pf);
                    break;


                default:
                    valueText = "N/A";
            }
            this.offNormalValue = valueText;

            // Maps the device's class code to the priority text sent with the alarm. Codes 0, 1
            // and 2 give 15, 75 and 155, and any other code, including the placeholder 3, gives
            // 255.
            switch (alarmClass) {
                case (0):
                    this.alarmClass = "15";
                    break;


                case (1):
                    this.alarmClass = "75";
                    break;


                case (2):
                    this.alarmClass = "155";
                    break;


                default:
                    this.alarmClass = "255";


            }

            this.alarmState = alarmState;

            switch (txState) {
                case (0):
                    this.txState = "Idle";
                    break;


                case (1):
                    this.txState = "Unaccepted";
                    break;


                case (2):
                    this.txState = "Accepted";
                    break;


                case (3):
                    this.txState = "Completed";
                    break;


                default:
                    this.txState = "N/A";


            }

            StringBuffer sb = new StringBuffer("");
            // The last byte of the stored length is not copied, so a length of 6 gives at most 5
            // characters and a length of 0 gives an empty message. '?' is passed as the fallback
            // to byteToChar.
            for (int i = 0; i < messageLen - 1; ++i) {
                sb.append(TextUtil.byteToChar(message[i] & 0xff, '?'));
            }
            this.message = sb.toString();
        }
        public final long millis;
        public final long toNormalMillis;
        public final long toOffNormalMillis;
        public final String sourceName;
        public final String sourcePath;
        public final String offNormalValue;
        public final String alarmClass;
        public final int alarmState;
        public final String txState;
        public final String message;
    }
}
