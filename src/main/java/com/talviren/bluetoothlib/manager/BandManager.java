package com.talviren.bluetoothlib.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alnevan.aktwear.ble.GattAttributes;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.util.IntegerUtil;
import com.talviren.bluetoothlib.bean.AlarmDao;
import com.talviren.bluetoothlib.bean.AlarmDto;
import com.talviren.bluetoothlib.bean.BraceletDto;
import com.talviren.bluetoothlib.bean.HeartRateBloodDao;
import com.talviren.bluetoothlib.bean.HeartRateBloodDto;
import com.talviren.bluetoothlib.core.BluetoothConnector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Talks to the band (the M1 / P3 / C1 family) over the connection that BluetoothConnector holds.
 * The commands and packets are those of the band's custom service 0x1814 and the battery service,
 * with the UUIDs of {@link GattAttributes}.
 * <p>
 * What the band sends goes out as broadcasts inside the app:
 * <ul>
 * <li>com.talviren.akt.DATA_BRACELET_DTO, the day's sport and sleep totals (Serializable
 * BraceletDto under the same name; the receiver adds the account and saves the row)</li>
 * <li>com.talviren.akt.DATA_BATTERY, the battery level in % (int under the same name)</li>
 * <li>com.talviren.akt.DATA_FIND_PHONE, 1 when the band asks the phone to ring, 0 to stop (int
 * under the same name)</li>
 * <li>com.talviren.akt.DATA_HEART_RATE_BLOOD_OXY, a measured heart rate and SpO2 (ints
 * com.talviren.akt.DATA_HEART_RATE and com.talviren.akt.DATA_BLOOD_OXY); the readings are also
 * stored as HeartRateBloodDto rows</li>
 * </ul>
 * Alarms are stored as AlarmDto rows (position = slot) before they go to the band.
 * <p>
 * Android runs one GATT request at a time, so commands wait in a queue and each starts when the
 * previous one is answered. Commands are dropped while no band is connected or before
 * setEnabled(true).
 */
public class BandManager {
    private static final String TAG = "BandManager";

    private static final String ACTION_BRACELET_DTO = "com.talviren.akt.DATA_BRACELET_DTO";
    private static final String ACTION_BATTERY = "com.talviren.akt.DATA_BATTERY";
    private static final String ACTION_FIND_PHONE = "com.talviren.akt.DATA_FIND_PHONE";
    private static final String ACTION_HEART_RATE_BLOOD_OXY = "com.talviren.akt.DATA_HEART_RATE_BLOOD_OXY";
    private static final String EXTRA_HEART_RATE = "com.talviren.akt.DATA_HEART_RATE";
    private static final String EXTRA_BLOOD_OXY = "com.talviren.akt.DATA_BLOOD_OXY";

    /**
     * A measurement packet follows the previous one on the data characteristic within this time;
     * a packet after a longer pause carries sport data.
     */
    private static final long PAIRED_PACKET_MILLIS = 3000;

    /**
     * Readings of one measuring minute share one HeartRateBloodDto row.
     */
    private static final long READING_ROW_MILLIS = 60 * 1000;

    private static BandManager instance = null;
    /** The application the instance was made for: a new process gets a new instance. */
    private static Context instanceContext = null;

    /**
     * Whoever reads the signal strength (anti-lost).
     */
    public interface RssiListener {
        void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
    }

    private final Context context;
    private final BluetoothConnector connector;
    private final HeartRateBloodDao heartRateDao;
    private final AlarmDao alarmDao;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean enabled = false;
    private volatile RssiListener rssiListener = null;

    /**
     * Arrival time of the previous packet of the data characteristic.
     */
    private volatile long lastMeasurementTime = 0;
    /**
     * The row of the minute being measured, or null.
     */
    private volatile HeartRateBloodDto readingRow = null;

    private final LinkedList<Command> commands = new LinkedList<>();
    /**
     * Set while a command waits for its answer.
     */
    private boolean busy = false;

    private BandManager(Context context) {
        this.context = context;
        connector = BluetoothConnector.getManager(context);
        heartRateDao = new HeartRateBloodDao(context);
        alarmDao = new AlarmDao(context);
        connector.setGattListener(gattListener);
    }

    public static synchronized BandManager getInstance(Context context) {
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instance = new BandManager(context.getApplicationContext());
            instanceContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * A band is connected: commands queued for an earlier connection are dropped.
     */
    public void onConnected() {
        clearCommands();
        lastMeasurementTime = 0;
    }

    public void onDisconnected() {
        clearCommands();
        readingRow = null;
    }

    /**
     * Lets commands go to the band. Turning it on sets the band's clock, reads the battery and
     * listens for the band's find-phone requests.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            write(GattAttributes.TIME_SYNC, DateUtil.getTodayBytes());
            read(GattAttributes.BATTERY_SERVICE, GattAttributes.BATTERY_LEVEL);
            setNotification(GattAttributes.FIND_PHONE, true);
        }
    }

    /**
     * Sends the user's body data, which the band uses for distance and calories: 7 bytes
     * [gender (1 woman, 0 man), age, step length cm, height cm (u16 LE), weight kg (u16 LE)].
     * The step length is 40 % of the height. Nothing is sent without a birth date "yyyy-M-d" or
     * with a height or weight that is not a number.
     *
     * @param sex    "0" man, "1" woman
     * @param birth  "yyyy-M-d", may be null
     * @param height cm, as digits ("170")
     * @param weight kg, as digits ("060")
     */
    public void setUserInfo(String sex, String birth, String height, String weight) {
        int birthYear;
        int heightCm;
        int weightKg;
        try {
            birthYear = Integer.parseInt(birth.split("-")[0]);
            heightCm = Integer.parseInt(height);
            weightKg = Integer.parseInt(weight);
        } catch (RuntimeException e) {
            Log.d(TAG, "setUserInfo: incomplete user data, birth=" + birth + ",height=" + height + ",weight=" + weight);
            return;
        }
        int age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;
        byte[] h = IntegerUtil.intTo2Bytes(heightCm);
        byte[] w = IntegerUtil.intTo2Bytes(weightKg);
        byte[] value = {(byte) ("1".equals(sex) ? 0x01 : 0x00), (byte) age, (byte) (heightCm * 4 / 10),
                h[0], h[1], w[0], w[1]};
        write(GattAttributes.USER_DATA, value);
    }

    public void setRssiListener(RssiListener listener) {
        rssiListener = listener;
    }

    /**
     * Reads the signal strength; the answer goes to the RssiListener on the main thread.
     */
    public void readRemoteRssi() {
        enqueue(new Command() {
            @Override
            boolean start(BluetoothGatt gatt) {
                return gatt.readRemoteRssi();
            }
        });
    }

    /**
     * Reads the band's sport and sleep totals of the day; they come back as DATA_BRACELET_DTO.
     */
    public void syncSportData() {
        read(GattAttributes.RUNNING_SPEED_CADENCE, GattAttributes.RSC_MEASURE_MENT);
    }

    /**
     * Reads the band's state of health, its battery level; it comes back as DATA_BATTERY. The
     * band gives heart rate and SpO2 only while a measurement runs (startCheckHeartRate).
     */
    public void syncHealthData() {
        read(GattAttributes.BATTERY_SERVICE, GattAttributes.BATTERY_LEVEL);
    }

    /**
     * Starts a heart rate and SpO2 measurement: the band then notifies its data characteristic,
     * and the readings come back as DATA_HEART_RATE_BLOOD_OXY and HeartRateBloodDto rows.
     *
     * @return false when no band is connected
     */
    public boolean startCheckHeartRate() {
        readingRow = null;
        return setNotification(GattAttributes.RSC_MEASURE_MENT, true);
    }

    public boolean stopCheckHeartRate() {
        readingRow = null;
        return setNotification(GattAttributes.RSC_MEASURE_MENT, false);
    }

    /**
     * The band measures SpO2 together with the heart rate.
     */
    public boolean startCheckBloodOxygen() {
        return startCheckHeartRate();
    }

    public boolean stopCheckBloodOxygen() {
        return stopCheckHeartRate();
    }

    /**
     * Stores alarm slot 1-4 as on and sends all alarms to the band.
     *
     * @param repeat bit i = weekday i of R.array.Wake (bit 0 Sunday); 0 rings once
     */
    public void setAlarm(int slot, int hour, int minute, int repeat) {
        AlarmDto alarm = alarmDao.findByPosition(slot);
        if (alarm == null) {
            alarm = new AlarmDto();
            alarm.setPosition(slot);
        }
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setRepeat(repeat);
        alarm.setOpen(true);
        alarmDao.saveOrUpdate(alarm);
        syncAlarms();
    }

    /**
     * Stores alarm slot 1-4 as on or off and sends all alarms to the band.
     */
    public void setAlarmEnabled(int slot, boolean enabled) {
        AlarmDto alarm = alarmDao.findByPosition(slot);
        if (alarm == null) {
            return;
        }
        alarm.setOpen(enabled);
        alarmDao.update(alarm);
        syncAlarms();
    }

    /**
     * Sends the stored alarms to the band, 40 bits each, most significant bit first: year-2000 (6),
     * month (4), day (5), hour (5), minute (6), slot (3), 0000, repeat (7). The date is the day
     * the alarm rings next. An alarm that is off has every field but the slot set to all ones.
     */
    public void syncAlarms() {
        List<AlarmDto> alarms = alarmDao.findAll();
        if (alarms == null) {
            return;
        }
        byte[] value = new byte[alarms.size() * 5];
        for (int i = 0; i < alarms.size(); i++) {
            long bits = packAlarm(alarms.get(i));
            for (int j = 0; j < 5; j++) {
                value[i * 5 + j] = (byte) (bits >> (32 - j * 8));
            }
        }
        write(GattAttributes.CLOCK_ALARM_SETTING, value);
    }

    /**
     * Tells the band of new messages: [0x01, count].
     */
    public void sendMessageRemind(int count) {
        write(GattAttributes.MESSAGE_IN, new byte[]{0x01, (byte) count});
    }

    /**
     * Tells the band of missed calls, as a message notice with their count.
     */
    public void sendMissedCallCount(int count) {
        sendMessageRemind(count);
    }

    /**
     * Tells the band of an incoming call: 20 bytes [0, 0, digits of the number as 0-9 ...], at
     * most 18 digits, the rest 0. The band's call notice knows only a ringing call, so answered
     * and ended calls send nothing.
     *
     * @param state 0 ringing, 3 answered, 2 ended
     */
    public void sendCallRemind(int state, String number) {
        if (state != 0) {
            return;
        }
        byte[] value = new byte[20];
        if (number != null) {
            for (int i = 0, j = 2; i < number.length() && j < value.length; i++) {
                int digit = Character.digit(number.charAt(i), 10);
                if (digit >= 0) {
                    value[j++] = (byte) digit;
                }
            }
        }
        write(GattAttributes.CALL_IN, value);
    }

    /**
     * Drops the queued commands and the listeners; the next getInstance starts afresh.
     */
    public void release() {
        synchronized (BandManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
        enabled = false;
        rssiListener = null;
        clearCommands();
        connector.setGattListener(null);
    }

    private long packAlarm(AlarmDto alarm) {
        long bits;
        if (alarm.isOpen()) {
            Calendar next = Calendar.getInstance();
            Calendar now = (Calendar) next.clone();
            next.set(Calendar.HOUR_OF_DAY, (int) alarm.getHour());
            next.set(Calendar.MINUTE, (int) alarm.getMinute());
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (!next.after(now)) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            bits = next.get(Calendar.YEAR) - 2000;
            bits = bits << 4 | (next.get(Calendar.MONTH) + 1);
            bits = bits << 5 | next.get(Calendar.DAY_OF_MONTH);
            bits = bits << 5 | alarm.getHour();
            bits = bits << 6 | alarm.getMinute();
        } else {
            bits = (1 << 26) - 1;
        }
        bits = bits << 3 | (alarm.getPosition() & 0x07);
        bits = bits << 4;
        bits = bits << 7 | (alarm.isOpen() ? alarm.getRepeat() & 0x7F : 0x7F);
        return bits;
    }

    /**
     * A packet of the data characteristic (read or notified). After a pause it carries the day's
     * totals, little-endian u16 each: [0] run state, [1] speed, [2-3] steps, [4-5] distance m,
     * [6-7] kcal, [8-9] active minutes, [10-11] deep sleep, [12-13] light sleep, [14-15] the
     * third sleep figure (minutes). A packet that follows within 3 s is a measurement: [16] heart
     * rate, [17] SpO2, kept when either is above 40.
     */
    private void onMeasurement(byte[] value) {
        long now = System.currentTimeMillis();
        boolean paired = now - lastMeasurementTime < PAIRED_PACKET_MILLIS;
        lastMeasurementTime = now;
        if (paired) {
            if (value.length >= 18) {
                onHeartRateBloodOxy(value[16] & 0xFF, value[17] & 0xFF, now);
            }
        } else if (value.length >= 16) {
            BraceletDto dto = new BraceletDto();
            dto.setRunState(value[0] & 0xFF);
            dto.setSpeed(value[1] & 0xFF);
            dto.setAllStep(u16(value, 2));
            dto.setAllDistance(u16(value, 4));
            dto.setAllCal(u16(value, 6));
            dto.setRunTime(u16(value, 8));
            dto.setDeepSleepTime(u16(value, 10));
            dto.setShaSleepTime(u16(value, 12));
            dto.setDaySleepTime(u16(value, 14));
            dto.setDate(now);
            dto.setSimpleDate(new SimpleDateFormat("yyyy.MM.dd").format(new Date(now)));
            BluetoothDevice device = connector.getConnectedDevice();
            if (device != null) {
                dto.setDeviceName(device.getName());
            }
            broadcast(new Intent(ACTION_BRACELET_DTO).putExtra(ACTION_BRACELET_DTO, dto));
        }
    }

    private void onHeartRateBloodOxy(int heartRate, int bloodOxy, long now) {
        if (heartRate <= 40 && bloodOxy <= 40) {
            return;
        }
        broadcast(new Intent(ACTION_HEART_RATE_BLOOD_OXY)
                .putExtra(EXTRA_HEART_RATE, heartRate)
                .putExtra(EXTRA_BLOOD_OXY, bloodOxy));
        HeartRateBloodDto row = readingRow;
        if (row != null && now - row.getDate() < READING_ROW_MILLIS) {
            row.setHeartRate(heartRate);
            row.setBloodOx(bloodOxy);
            heartRateDao.update(row);
        } else {
            row = new HeartRateBloodDto();
            row.setDate(now);
            row.setHeartRate(heartRate);
            row.setBloodOx(bloodOxy);
            heartRateDao.save(row);
            // Read back for the id the database gave it, which update needs.
            readingRow = heartRateDao.findByRecentDate(now);
        }
    }

    private void onValue(UUID uuid, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        String id = uuid.toString();
        if (GattAttributes.RSC_MEASURE_MENT.equals(id)) {
            onMeasurement(value);
        } else if (GattAttributes.BATTERY_LEVEL.equals(id)) {
            broadcast(new Intent(ACTION_BATTERY).putExtra(ACTION_BATTERY, value[0] & 0xFF));
        } else if (GattAttributes.FIND_PHONE.equals(id)) {
            if (value[0] == 0 || value[0] == 1) {
                broadcast(new Intent(ACTION_FIND_PHONE).putExtra(ACTION_FIND_PHONE, (int) value[0]));
            }
        }
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static int u16(byte[] value, int offset) {
        return IntegerUtil.bytesToLittInt(new byte[]{value[offset], value[offset + 1]});
    }

    /**
     * A characteristic of the band's custom service 0x1814.
     */
    private void write(final String characteristic, final byte[] value) {
        enqueue(new Command() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = find(gatt, GattAttributes.RUNNING_SPEED_CADENCE, characteristic);
                return c != null && c.setValue(value) && gatt.writeCharacteristic(c);
            }
        });
    }

    private void read(final String service, final String characteristic) {
        enqueue(new Command() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = find(gatt, service, characteristic);
                return c != null && gatt.readCharacteristic(c);
            }
        });
    }

    /**
     * Notifications of a characteristic of the custom service, switched on the phone's side and
     * in the band's configuration descriptor.
     */
    private boolean setNotification(final String characteristic, final boolean enable) {
        return enqueue(new Command() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = find(gatt, GattAttributes.RUNNING_SPEED_CADENCE, characteristic);
                if (c == null || !gatt.setCharacteristicNotification(c, enable)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = c.getDescriptor(UUID.fromString(GattAttributes.NOTIFY_ENABLE));
                if (descriptor == null) {
                    return false;
                }
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String service, String characteristic) {
        BluetoothGattService s = gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
    }

    /**
     * One GATT request to the band.
     */
    private abstract static class Command {
        /**
         * @return true when the request went out and its answer will come
         */
        abstract boolean start(BluetoothGatt gatt);
    }

    /**
     * @return false when the command is dropped (no band, or not enabled)
     */
    private boolean enqueue(Command command) {
        if (!enabled || connector.getGatt() == null) {
            return false;
        }
        synchronized (commands) {
            commands.add(command);
        }
        runCommands();
        return true;
    }

    private void runCommands() {
        while (true) {
            Command command;
            synchronized (commands) {
                if (busy || commands.isEmpty()) {
                    return;
                }
                command = commands.removeFirst();
                busy = true;
            }
            BluetoothGatt gatt = connector.getGatt();
            if (gatt == null || !command.start(gatt)) {
                synchronized (commands) {
                    busy = false;
                }
            }
        }
    }

    private void onCommandAnswered() {
        synchronized (commands) {
            busy = false;
        }
        runCommands();
    }

    private void clearCommands() {
        synchronized (commands) {
            commands.clear();
            busy = false;
        }
    }

    /**
     * The band's answers and notifications, on Android's binder threads.
     */
    private final BluetoothGattCallback gattListener = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onValue(characteristic.getUuid(), value);
            }
            onCommandAnswered();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onValue(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            onValue(characteristic.getUuid(), value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCommandAnswered();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onCommandAnswered();
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            final RssiListener listener = rssiListener;
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReadRemoteRssi(gatt, rssi, status);
                    }
                });
            }
            onCommandAnswered();
        }
    };
}
