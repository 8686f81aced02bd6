/*
 * Tests the watch work that runs in the background of a logged-in app. Each test logs a user in
 * through the MainAppTest helpers, then connectWatch builds the watch's services from
 * WATCH_SERVICES on the connection MApp's Ble opened. It keeps every characteristic in the watch
 * map by its short id, so a test can set a value the app will read, or read back a value the app
 * wrote. The clock moves by changing the JVM's default time zone, which setUp saves and tearDown
 * restores. notifyFromWatch delivers the watch's notices through WatchStandIn and then runs the
 * main thread.
 */
package com.alnevan.aktwear.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;

import com.alnevan.aktwear.AppRunner;
import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.HrBoBroadcastReceiver;
import com.alnevan.aktwear.HrBoService;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.MainAppTest;
import com.alnevan.aktwear.NotificationListener;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.ui.PullToRefreshScrollView;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.view.CameraActivity;
import com.alnevan.aktwear.view.LoginActivity;
import com.alnevan.aktwear.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.xtremeprog.sdk.ble.WatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * What the main app does with the watch in the background, through Service4Ble as MApp binds it.
 * The watch is played through Robolectric's Bluetooth shadows: its services are offered on the
 * connection the app asks for, its bytes come in as values read or notified, and what the app
 * writes is read back from the characteristics.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest extends MainAppTest {
    /**
     * The descriptor the tests read to see whether the app switched a characteristic's notices on
     * or off.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 16-bit ids, widened to full UUIDs by uuid(int), so BATTERY becomes
     * "00002a19-0000-1000-8000-00805f9b34fb". RSC carries both the sport packet and the heart-rate
     * readings.
     */
    private static final int BATTERY = 0x2a19, USER_DATA = 0x1523, TIME = 0x1524, RSC = 0x2a53, CALL = 0x1526,
            ALARM = 0x1527, MESSAGE = 0x1528, REMOTE = 0x1529, ALERT_LEVEL = 0x2a06;
    /** The watch's services, each followed by the characteristics the app uses. */
    private static final int[][] WATCH_SERVICES = {{0x180f, BATTERY},
            {0x1814, USER_DATA, TIME, RSC, 0x1525, CALL, ALARM, MESSAGE, REMOTE}, {0x1802, ALERT_LEVEL}};

    /**
     * TimeZone.setDefault changes the whole JVM, so the zone in force before the test is kept here
     * for tearDown.
     */
    private TimeZone zone;
    private BluetoothGatt gatt;
    /**
     * Filled by connectWatch; all short ids in WATCH_SERVICES differ, so no entry overwrites
     * another.
     */
    private final Map<Integer, BluetoothGattCharacteristic> watch = new HashMap<Integer, BluetoothGattCharacteristic>();

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // Marks the guide as seen and restarts on this test's server, so the launcher leads
        // straight to login.
        restartPastTheGuide();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void sportPacketsFillTodayAndTheNextDayGetsItsOwnRow() throws Exception {
        // Starts at 23:00 local time, so the 90-minute move later crosses midnight.
        setClock(23 * 60);
        Activity main = loggedInMain("13800000011", "secret", "Gus");
        connectWatch();

        // Set before the pull because the pull makes the app read RSC. Packet: 1234 steps,
        // distance 987, 56 calories, 45 active, 120 deep, 200 light and 30 wake minutes.
        watch.get(RSC).setValue(sportPacket(1234, 987, 56, 45, 120, 200, 30));
        pullHome(main);
        // The steps appearing on the home screen show that the read was handled and stored.
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("1234"));
        // Taken before the clock moves, so the first day's row can still be found after midnight.
        long firstDay = DateUtil.getToadyStartTime();
        MeaSureData day = row(firstDay);
        assertEquals(1234, day.getSteps());
        assertEquals(987, day.getDistance());
        assertEquals(56, day.getCalorie());
        assertEquals(120, day.getDeepSleepTime());
        assertEquals(200, day.getLightSleepTime());
        assertEquals(30, day.getWakeTime());
        assertEquals(45, app.getTodayData().getActiveTime());

        // 23:00 plus 90 minutes is 00:30 on the next day, so getToadyStartTime now returns the
        // next midnight.
        moveClock(90);
        // Real time, not the looper's: a packet within 3 s of the one before would be taken as a
        // heart-rate reading.
        Thread.sleep(3000);
        watch.get(RSC).setValue(sportPacket(50, 40, 3, 2, 0, 0, 0));
        pullHome(main);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("50"));
        assertEquals(50, row(DateUtil.getToadyStartTime()).getSteps());
        // The new day has its own row, and the first day's row keeps its 1234 steps.
        assertEquals(1234, row(firstDay).getSteps());
    }

    @Test
    public void heartRateCheckShowsStoresAndGetsAdviceForAReadingOutOfRange() throws Exception {
        // 20:30 local time, which the advice date check at the end depends on.
        setClock(20 * 60 + 30);
        Activity main = loggedInMain("13800000012", "secret", "Hal");
        connectWatch();
        main.findViewById(R.id.hl_heart_rate).performClick();
        Activity detail = AppRunner.follow(main, 1);

        // The first tap starts a check, and the app must switch on RSC's notices.
        detail.findViewById(R.id.update).performClick();
        AppRunner.waitFor(() -> true);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, watch.get(RSC).getDescriptor(CCC).getValue());
        notifyFromWatch(RSC, new byte[18]);
        byte[] reading = new byte[18];
        // Bytes 16 and 17 carry the heart rate and blood oxygen: 130 and 97.
        reading[16] = (byte) 130;
        reading[17] = 97;
        notifyFromWatch(RSC, reading);
        // Five seconds on the main thread's clock let the app's delayed handling of the reading
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(AppRunner.visibleTexts(detail).contains("130" + app.getString(R.string.unit_bmp)));
        assertEquals(130, app.sp.getInt(Const.LATEST_CHECK_HR, 0));
        assertEquals(97, app.sp.getInt(Const.LATEST_CHECK_BO, 0));
        MeaSureData today = row(DateUtil.getToadyStartTime());
        // Minute of the day at which the check was stored, counted from 1 by the slicing below.
        int minute = DateUtil.getDayMinNun(app.sp.getLong(Const.LATEST_CHECK_TIME, 0));
        // Each detail string holds two hex digits per minute, minute m at characters 2m-2 to 2m.
        // 130 is 0x82 and 97 is 0x61, giving "82" and "61".
        assertEquals("82", today.getHeartRateDetail().substring(minute * 2 - 2, minute * 2));
        assertEquals("61", today.getBloodOxygenDetail().substring(minute * 2 - 2, minute * 2));

        // The second tap ends the check, switching the notices off.
        detail.findViewById(R.id.update).performClick();
        AppRunner.waitFor(() -> true);
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, watch.get(RSC).getDescriptor(CCC).getValue());
        // Waits until a diagnosis is stored before going to the advice tab that shows it.
        AppRunner.waitFor(() -> !app.getsBle().diagnoseDao.find().isEmpty());
        detail.findViewById(R.id.iv_left_icon).performClick();
        Activity back = AppRunner.follow(detail, 1);
        back.findViewById(R.id.tab_item_2).performClick();
        AppRunner.follow(back, 1);
        assertTrue(AppRunner.visibleTexts(back).contains("Heart rate 130 bpm is above normal"));
        // The advice is stamped with today's date and hour 20, the hour setClock chose.
        assertTrue(AppRunner.visibleTexts(back).stream().anyMatch(t -> t.startsWith(DateUtil.getToday("yyyy-MM-dd") + " 20:")));
    }

    @Test
    public void hourlyUploadMarksRowsAndMissingDaysComeDownFromTheServer() throws Exception {
        // Registered directly on the server, as another client would, so the measures posted next
        // exist only there.
        String regID = registerOnServer("13800000013", "secret", "Ida");
        String twoDaysAgo = DateUtil.getSpecifyDateStr(DateUtil.getToadyStartTime() - 2L * MApp.A_DAY, "yyyy-MM-dd");
        post("002_000_000", "{\"RegID\":\"" + regID + "\",\"measureDatas\":[{\"date\":\"" + twoDaysAgo
                + "\",\"steps\":\"4321\",\"distance\":\"3000\",\"calorie\":\"150\"}]}");
        // A null name means the user exists, so loggedInMain only logs in.
        Activity main = loggedInMain("13800000013", "secret", null);
        long day = DateUtil.getSpecifyDateMill(twoDaysAgo, "yyyy-MM-dd");
        // No row exists on the phone for that day until the app downloads it after login.
        AppRunner.waitFor(() -> row(day) != null);
        assertEquals(4321, row(day).getSteps());
        assertEquals(3000, row(day).getDistance());

        connectWatch();
        watch.get(RSC).setValue(sportPacket(777, 500, 20, 10, 0, 0, 0));
        pullHome(main);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("777"));
        // A freshly read row is not marked uploaded yet.
        assertFalse(row(DateUtil.getToadyStartTime()).isUpload());
        // An hour on the main thread's clock brings the hourly upload. The mark is then awaited,
        // since the server's reply comes back off the test thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        AppRunner.waitFor(() -> row(DateUtil.getToadyStartTime()).isUpload());
        String today = DateUtil.getToday("yyyy-MM-dd");
        // Reads today's measures back from the server, where steps come as the string "777".
        JsonObject stored = post("002_001_000", "{\"RegID\":\"" + regID + "\",\"measureDatas\":[{\"date\":\"" + today + "\"}]}")
                .getAsJsonArray("measureDatas").get(0).getAsJsonObject();
        assertEquals("777", stored.get("steps").getAsString());
    }

    @Test
    public void connectingSendsBatteryTimeUserDataAndTheAlarmsGoOverWhole() throws Exception {
        String regID = registerOnServer("13800000014", "secret", "Jo");
        // Week is 0x80|0x02|0x08 = 138. The alarm check below expects only 0x02|0x08 = 10 in the
        // 7-bit day field.
        post("001_006_000", "{\"RegID\":\"" + regID + "\",\"alarms\":[{\"number\":\"1\",\"Week\":\"" + (0x80 | 0x02 | 0x08)
                + "\",\"Hour\":\"7\",\"Minute\":\"30\",\"status\":\"true\"}]}");
        // Taken before login so the time written to the watch can be compared with it.
        Calendar now = Calendar.getInstance();
        Activity main = loggedInMain("13800000014", "secret", null);
        connectWatch();

        // "80%" is the battery byte connectWatch set, shown on screen once set-up has run.
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("80%"));
        byte[] time = watch.get(TIME).getValue();
        // The year is little-endian in bytes 0 and 1: low byte | high byte << 8.
        assertEquals(now.get(Calendar.YEAR), (time[0] & 0xFF) | (time[1] & 0xFF) << 8);
        // The watch's month counts from 1, Calendar.MONTH from 0.
        assertEquals(now.get(Calendar.MONTH) + 1, time[2]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), time[3]);
        byte[] user = watch.get(USER_DATA).getValue();
        // Byte 1 is the current year minus 1990, the birth year registerOnServer sent. 170 and 60
        // are the registered height and weight. Byte 0 changes when the sex is chosen below.
        assertArrayEquals(new byte[]{0, (byte) (now.get(Calendar.YEAR) - 1990), 68, (byte) 170, 0, 60, 0}, user);

        Activity profile = open(settings(main), R.id.kv_set_account);
        profile.findViewById(R.id.kv_sex).performClick();
        // Choosing item 1 in the sex dialog must make the app write 1 into byte 0 of the user
        // data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRunner.waitFor(() -> watch.get(USER_DATA).getValue()[0] == 1);

        profile.findViewById(R.id.iv_left_icon).performClick();
        Activity alarms = open(settings(AppRunner.follow(profile, 1)), R.id.kv_set_alarm);
        assertEquals("com.alnevan.aktwear.view.AlarmActivity", alarms.getClass().getName());
        // The alarm value as bits, eight per byte with the most significant first. Four alarms of
        // 40 bits each means 20 bytes.
        String bits = bits(watch.get(ALARM).getValue());
        assertEquals(4 * 40, bits.length());
        for (int n = 1; n <= 4; n++) {
            String alarm = bits.substring((n - 1) * 40, n * 40);
            // Within each alarm, bits 15-19 are the hour, 20-25 the minute, 26-28 the number and
            // 33-39 the days. Alarm 1 comes from the server at 7:30; the others are expected at
            // 8:00 with no days.
            assertEquals(n == 1 ? 7 : 8, Integer.parseInt(alarm.substring(15, 20), 2));
            assertEquals(n == 1 ? 30 : 0, Integer.parseInt(alarm.substring(20, 26), 2));
            assertEquals(n, Integer.parseInt(alarm.substring(26, 29), 2));
            assertEquals(n == 1 ? 0x02 | 0x08 : 0, Integer.parseInt(alarm.substring(33, 40), 2));
        }
    }

    @Test
    public void theWatchRingsThePhoneTakesPicturesAndWarnsWhenFarAway() throws Exception {
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // Tells the media player shadow that the default ringtone lasts 1000 ms, so the app's
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every player created is collected, and the last one is taken as the one the app rang
        // with.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity main = loggedInMain("13800000015", "secret", "Kai");
        connectWatch();
        Vibrator vibrator = (Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE);

        // REMOTE {1,0} must start the ringing and the vibration; {0,0} below stops both.
        notifyFromWatch(REMOTE, new byte[]{1, 0});
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        notifyFromWatch(REMOTE, new byte[]{0, 0});
        assertFalse(players.get(players.size() - 1).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        Activity camera = open(settings(main), R.id.kv_camera);
        assertTrue(camera instanceof CameraActivity);
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.previewSV);
        SurfaceHolder holder = preview.getHolder();
        // The shadow does not create the surface, so its callbacks are run by hand to let the
        // activity open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        notifyFromWatch(REMOTE, new byte[]{2, 1});
        // {2,1} must ask the camera to focus. The camera is read from the activity's private
        // "camera" field.
        assertTrue(shadowOf((Camera) field(camera, "camera")).hasRequestedAutoFocus());

        camera.onBackPressed();
        Activity antiLost = open(settings(AppRunner.follow(camera, 1)), R.id.kv_lost);
        ((CompoundButton) antiLost.findViewById(R.id.kv_anti_lost).findViewById(R.id.checkbox)).setChecked(true);
        // At RSSI -90, two seconds on the main thread's clock must bring alert level 1; at -50 it
        // goes back to 0.
        shadowOf(gatt).setRssi(-90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new byte[]{1}, watch.get(ALERT_LEVEL).getValue());
        shadowOf(gatt).setRssi(-50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new byte[]{0}, watch.get(ALERT_LEVEL).getValue());
    }

    @Test
    public void noticesReachTheWatchOnlyWhileTheirSwitchIsOn() throws Exception {
        loggedInMain("13800000016", "secret", "Lu");
        connectWatch();
        // The listener is built directly. MissedCalls is registered under the call log's
        // authority, so the app's query finds one missed call.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        ProviderInfo callLog = new ProviderInfo();
        callLog.authority = CallLog.AUTHORITY;
        Robolectric.buildContentProvider(MissedCalls.class).create(callLog);

        listener.onNotificationPosted(notice("com.android.mms", "Ann(3条新消息)"));
        listener.onNotificationPosted(notice("com.android.server.telecom", "Missed call"));
        // With every switch off nothing is written, so the values are still null, never set.
        assertNull(watch.get(MESSAGE).getValue());
        assertNull(watch.get(CALL).getValue());

        setAlerts(true);
        listener.onNotificationPosted(notice("com.android.mms", "Ann(3条新消息)"));
        // An SMS titled "Ann(3条新消息)" sends {1, 3}: the 3 comes from the title.
        assertArrayEquals(new byte[]{1, 3}, watch.get(MESSAGE).getValue());
        for (String title : new String[]{"Ann (work)", "Ann (3"}) {
            // Emptied before each notice, so each assertion sees only that notice's write. Titles
            // without that exact pattern count as one message.
            watch.get(MESSAGE).setValue(new byte[0]);
            listener.onNotificationPosted(notice("com.android.mms", title));
            assertArrayEquals(new byte[]{1, 1}, watch.get(MESSAGE).getValue());
        }
        watch.get(MESSAGE).setValue(new byte[0]);
        listener.onNotificationPosted(notice("com.android.calendar", "Dentist"));
        // Calendar notices and other apps' notices are sent as one message too.
        assertArrayEquals(new byte[]{1, 1}, watch.get(MESSAGE).getValue());
        watch.get(MESSAGE).setValue(new byte[0]);
        listener.onNotificationPosted(notice("com.example.chat", "Hi"));
        assertArrayEquals(new byte[]{1, 1}, watch.get(MESSAGE).getValue());
        listener.onNotificationPosted(notice("com.android.server.telecom", "Missed call"));
        // Bytes 2 to 14 are the digits of "+86 138-0000 1234" that MissedCalls returns (8 6 1 3 8
        // 0 0 0 0 1 2 3 4) without '+', spaces or dashes. The other bytes are 0.
        assertArrayEquals(new byte[]{0, 0, 8, 6, 1, 3, 8, 0, 0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 0, 0}, watch.get(CALL).getValue());
    }

    @Test
    public void theCheckWindowAlarmsStartAndEndTheCheck() throws Exception {
        loggedInMain("13800000017", "secret", "Mo");
        connectWatch();

        alarmGoesOff(Const.HR_BO_ALARM_TYPE_START);
        // The start alarm must set the checking flag and switch on RSC's notices; the end alarm
        // undoes both.
        assertTrue(app.getsBle().isHrBoChecking());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, watch.get(RSC).getDescriptor(CCC).getValue());
        alarmGoesOff(Const.HR_BO_ALARM_TYPE_END);
        assertFalse(app.getsBle().isHrBoChecking());
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, watch.get(RSC).getDescriptor(CCC).getValue());
        // Android starts the sticky service again after its process died, with no intent.
        Robolectric.buildService(HrBoService.class).create().get().onStartCommand(null, 0, 1);
        // A restart with no intent must not start a check again.
        assertFalse(app.getsBle().isHrBoChecking());
    }

    @Test
    public void weChatRelaunchesTheAppAndShowsItsMessage() {
        // A WeChat GET request relaunches the app; no user is stored, so it ends on login.
        Intent get = new Intent(app, WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET);
        assertTrue(AppRunner.launch(get, 3) instanceof LoginActivity);

        // A SHOW request must show its extra info as a toast.
        Intent show = new Intent(app, WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "Walk with me at 8");
        AppRunner.launch(show, 1);
        assertEquals("Walk with me at 8", ShadowToast.getTextOfLatestToast());
    }

    // ---- the watch ----

    /**
     * The watch comes into range: the connection the app asked for goes up, the watch's services
     * are found and the app sets it up (battery read, time, user data, find-phone notices on),
     * pausing between the steps off the main thread.
     */
    private void connectWatch() {
        // The connection exists once the app has asked for it, and only then can services be put
        // on it.
        AppRunner.waitFor(() -> app.getBle().getBluetoothGatt(MAC) != null);
        gatt = app.getBle().getBluetoothGatt(MAC);
        for (int[] s : WATCH_SERVICES) {
            BluetoothGattService service = new BluetoothGattService(uuid(s[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < s.length; i++) {
                BluetoothGattCharacteristic c = AppRunner.characteristic(uuid(s[i]));
                service.addCharacteristic(c);
                // Without this the shadow would not let the app switch on this characteristic's
                // notices.
                shadowOf(gatt).allowCharacteristicNotification(c);
                watch.put(s[i], c);
            }
            // Services are made discoverable before the connection goes up, so the app's discovery
            // finds them.
            shadowOf(gatt).addDiscoverableService(service);
        }
        // Set before connecting because set-up reads the battery level.
        watch.get(BATTERY).setValue(new byte[]{80});
        shadowOf(gatt).notifyConnection(MAC);
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main thread must take under two seconds of real time.
        assertTrue("the main thread waited out the set-up's pauses", System.currentTimeMillis() - start < 2000);
        // Notices on REMOTE are switched on last, so this wait marks the end of set-up.
        AppRunner.waitFor(() -> Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                watch.get(REMOTE).getDescriptor(CCC).getValue()));
    }

    private void notifyFromWatch(int characteristic, byte[] value) {
        // Delivers the value as a notice on the app's connection to MAC, then runs the main
        // thread.
        new WatchStandIn(app.getBle(), MAC).notifyValue(uuid(characteristic), value);
        AppRunner.waitFor(() -> true);
    }

    /** steps, distance, calories, active minutes, deep, light sleep and wake minutes, two bytes each. */
    private static byte[] sportPacket(int... values) {
        // 18 bytes. Value i goes little-endian into bytes 2+2i and 3+2i, so 1234 (0x04D2) gives
        // 0xD2, 0x04. Bytes 0-1, any unused pairs and bytes 16-17 stay 0. Bits above 16 are
        // dropped.
        byte[] packet = new byte[18];
        for (int i = 0; i < values.length; i++) {
            packet[2 + i * 2] = (byte) values[i];
            packet[3 + i * 2] = (byte) (values[i] >> 8);
        }
        return packet;
    }

    private static UUID uuid(int shortUuid) {
        // Four lower-case hex digits, so 0x2a19 gives "2a19" and 0x180f gives "180f".
        return uuid(String.format("%04x", shortUuid));
    }

    private static String bits(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is padded to eight digits, so 0x05 gives "00000101".
            sb.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }
        return sb.toString();
    }

    // ---- the phone around the app ----

    /** Sets the phone's clock to the given local minute of the day: the zone moves, not the instant. */
    private static void setClock(int minuteOfDay) {
        long day = 24L * 60 * 60 * 1000;
        // Offset that makes now plus offset fall on minuteOfDay. For a UTC time of 10:00 and 23:00
        // wanted, floorMod gives 13 h.
        long offset = Math.floorMod(minuteOfDay * 60000L - System.currentTimeMillis(), day);
        // An offset over 12 h is moved down a day, so 13 h becomes -11 h. Both give 23:00 locally,
        // and the zone stays within ±12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "watch test"));
    }

    private static void moveClock(int minutes) {
        // Adds to the current raw offset, so -11 h plus 90 minutes gives -9.5 h and the local time
        // moves forward 90 minutes.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + minutes * 60000, "watch test"));
    }

    /** The switches NotificationListener reads, all in one place. */
    private void setAlerts(boolean on) {
        // The call, SMS, calendar and other-app switches are written one by one, each committed.
        for (String key : new String[]{Const.IS_PHONE_ALERT, Const.IS_SMS_ALERT, Const.IS_CALENDER_ALERT, Const.IS_OTHER_MSG_ALERT}) {
            app.sp.edit().putBoolean(key, on).commit();
        }
    }

    private StatusBarNotification notice(String pkg, String title) {
        Notification n = new Notification.Builder(app).setContentTitle(title).setContentText("text").build();
        // The package is given as both the package and op package, with id 1, this process's uid
        // and the current time.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, UserHandle.getUserHandleForUid(Process.myUid()),
                null, System.currentTimeMillis());
    }

    /** The phone's call log: one new missed call. */
    public static class MissedCalls extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One missed-call row whatever the query asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.TYPE, CallLog.Calls.NUMBER});
            cursor.addRow(new Object[]{CallLog.Calls.MISSED_TYPE, "+86 138-0000 1234"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The alarm TargetInfoSetting sets goes off, and Android runs the service the receiver starts. */
    private void alarmGoesOff(int type) {
        // The broadcast is aimed at the receiver, which starts HrBoService. Robolectric only
        // records the start, so the service is built and run by hand with the recorded intent.
        app.sendBroadcast(new Intent(app, HrBoBroadcastReceiver.class).putExtra(Const.HR_BO_ALARM_TYPE, type));
        AppRunner.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HrBoService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(HrBoService.class, started).create().startCommand(0, 1);
        AppRunner.waitFor(() -> true);
    }

    private MeaSureData row(long day) {
        // Looks the row up by the current user's RegID and the day's start in milliseconds as a
        // decimal string. A null result is what the download wait polls on.
        return app.measureDataDao.getDailyData(app.getUserInfo().getRegID(), Long.valueOf(day).toString());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the activity's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // ---- the way a person moves through the screens ----

    /**
     * The person pulls the home screen down: the app reads the watch's sport packet. (A packet
     * within 3 s of the one before is taken for a heart-rate reading, so tests wait between pulls.)
     */
    private void pullHome(Activity main) {
        ((PullToRefreshScrollView) main.findViewById(R.id.scrollView)).doPullRefreshing(true, 0);
        // Runs the main thread so the read that the pull starts is sent before the caller waits.
        AppRunner.waitFor(() -> true);
    }
}
