/*
 * Drives the settings tab and each screen it opens: targets, the heart-rate window, alarms,
 * anti-lost, the camera, language and watch binding. Results are checked in preferences, DAOs, the
 * shadow AlarmManager, GATT characteristic values and the server's login replies. Each test logs
 * in with its own phone number first. Tests that need the watch call connectWatch, which gives the
 * saved device the services the app writes to or listens on. Bluetooth scans are answered through
 * Robolectric's adapter and GATT shadows, and the main looper is moved on ten seconds at a time so
 * that scan windows close. The helpers at the bottom tap rows by their text, pick times, read bit
 * fields from written bytes and read settings rows.
 */
package com.alnevan.aktwear.view;

import static com.alnevan.aktwear.AppRunner.click;
import static com.alnevan.aktwear.AppRunner.text;
import static com.alnevan.aktwear.AppRunner.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alnevan.aktwear.AppRunner;
import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.MainAppTest;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.ui.SettingItemLL;
import com.google.gson.JsonObject;
import com.xtremeprog.sdk.ble.WatchStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The jobs of the settings tab, run from the launcher against the server and BLE stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends MainAppTest {
    /**
     * The five short UUIDs are expanded by uuid, and connectWatch pairs them into two services
     * with three characteristics.
     */
    private static final UUID WATCH_SERVICE = uuid("1814");
    private static final UUID ALARMS = uuid("1527");
    private static final UUID REMOTE_CONTROL = uuid("1529");
    private static final UUID ANTI_LOST_SERVICE = uuid("1802");
    private static final UUID ANTI_LOST = uuid("2a06");

    @Before
    public void setUp() {
        restartPastTheGuide();
    }

    @Test
    public void hubRowsOpenTheirScreensAndAlertSwitchesKeepTheirChoice() throws Exception {
        Activity settings = settings(loggedInMain("13800000011", "secret11", "Gus"));
        int[] rows = {R.id.kv_set_account, R.id.kv_set_target, R.id.kv_lost, R.id.kv_language};
        Class<?>[] screens = {UpdateUserInfoActivity.class, TargetSetting.class, AntiLost.class, LanguageSetting.class};
        // rows and screens are paired by index; each screen must match its row, and its back icon
        // must land on the main activity.
        for (int i = 0; i < rows.length; i++) {
            Activity screen = open(settings, rows[i]);
            assertEquals(screens[i], screen.getClass());
            settings = open(screen, R.id.iv_left_icon);
            assertTrue(settings instanceof MainActivity);
        }
        click(settings, R.id.kv_set_alarm);
        // No watch is connected yet, so the alarm row shows a toast instead of opening.
        assertEquals(settings.getString(R.string.ble_disconnect), ShadowToast.getTextOfLatestToast());
        Activity camera = open(settings, R.id.kv_camera);
        assertTrue(camera instanceof CameraActivity);
        // Back from the camera returns to the settings screen.
        camera.onBackPressed();
        settings = AppRunner.follow(camera, 1);
        Activity select = open(settings, R.id.btn_bind_new_device);
        assertTrue(select instanceof WatchModelSelectActivity);
        settings = settings(open(select, R.id.iv_left_icon));

        int[] alerts = {R.id.kv_phone_alert, R.id.kv_sms_alert, R.id.kv_calendar_alert, R.id.kv_other_alert};
        // Only the SMS and calendar switches are flipped, so the phone and other alerts must stay
        // off.
        for (int alert : new int[]{R.id.kv_sms_alert, R.id.kv_calendar_alert}) {
            settings.findViewById(alert).findViewById(R.id.checkbox).performClick();
        }
        // the keys NotificationListener reads
        assertFalse(app.sp.getBoolean(Const.IS_PHONE_ALERT, false));
        assertTrue(app.sp.getBoolean(Const.IS_SMS_ALERT, false));
        assertTrue(app.sp.getBoolean(Const.IS_CALENDER_ALERT, false));
        assertFalse(app.sp.getBoolean(Const.IS_OTHER_MSG_ALERT, false));
        // Leaving for the anti-lost screen and coming back rebuilds the rows, which must show the
        // stored choices in row order.
        settings = settings(open(open(settings, R.id.kv_lost), R.id.iv_left_icon));
        boolean[] shown = new boolean[4];
        for (int i = 0; i < 4; i++) {
            shown[i] = ((SettingItemLL) settings.findViewById(alerts[i])).isCheckItem();
        }
        assertTrue(Arrays.equals(new boolean[]{false, true, true, false}, shown));

        // With no newer version on the server the update check ends in a toast, and the latest
        // dialog is no longer showing.
        click(settings, R.id.btn_update);
        assertEquals(settings.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stepTargetIsSentToTheServerAndStored() throws Exception {
        Activity targets = open(settings(loggedInMain("13800000012", "secret12", "Hal")), R.id.kv_set_target);
        // Values shown before any edit.
        assertEquals("8000 steps", content(targets, R.id.kv_step));
        assertEquals("4000 m", content(targets, R.id.kv_distance));
        assertEquals("350 kcal", content(targets, R.id.kv_calorie));

        Activity edit = open(targets, R.id.kv_step);
        assertEquals(edit.getString(R.string.step_target), text(edit, R.id.tv_title));
        EditText value = (EditText) edit.findViewById(R.id.et_target);
        value.setText("10000");
        // The keyboard's done action submits the value, so no button is pressed.
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        targets = nextAfterReply(edit);

        assertTrue(targets instanceof TargetSetting);
        // the distance follows from the step length, 170 cm x 0.4
        assertEquals("10000 steps", content(targets, R.id.kv_step));
        // 10000 steps at 68 cm each is 680000 cm, or 6800 m, which is also stored on the server
        // together with the step target.
        assertEquals("6800 m", content(targets, R.id.kv_distance));
        JsonObject user = login("13800000012", "secret12");
        assertEquals(10000, user.get("stepTarget").getAsInt());
        assertEquals(6800, user.get("distanceTarget").getAsInt());
        // The local target row is looked up by the RegID from the server's login reply.
        assertEquals(10000, app.targetDao.getTargetInfo(user.get("RegID").getAsString()).getStep());
    }

    @Test
    public void heartRateWindowKeepsStartAndEndAsTwoAlarms() throws Exception {
        Activity window = open(open(settings(loggedInMain("13800000013", "secret13", "Ida")), R.id.kv_set_target),
                R.id.kv_blood_oxygen_ac);
        assertEquals(window.getString(R.string.hr_checking_rate_ajust), text(window, R.id.tv_title));
        pickTime(window, R.id.tv_start_time, 8, 30);
        pickTime(window, R.id.tv_end_time, 20, 0);
        // Each checkbox schedules its own alarm, type 1 for the start time and type 2 for the end
        // time.
        click(window, R.id.ck_start_time);
        click(window, R.id.ck_end_time);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("[1@08:30, 2@20:00]", alarmTypes(alarms));
        // Unchecking the start cancels only the type 1 alarm.
        click(window, R.id.ck_start_time);
        assertEquals("[2@20:00]", alarmTypes(alarms));

        // Going back saves both times and both switch states, including the start that is now
        // unchecked.
        click(window, R.id.iv_left_icon);
        assertTrue(nextAfterReply(window) instanceof TargetSetting);
        String regID = app.getUserInfo().getRegID();
        assertEquals("08:30", app.targetDao.getTargetInfo(regID).getHrBoCheckStartTime());
        assertEquals("20:00", app.targetDao.getTargetInfo(regID).getHrBoCheckEndTime());
        assertFalse(app.sp.getBoolean(Const.IS_HRBO_START_OPEN, true));
        assertTrue(app.sp.getBoolean(Const.IS_HRBO_END_OPEN, false));
    }

    @Test
    public void alarmsOfANewUserAreEditedAndGoToTheServerAndTheWatch() throws Exception {
        Activity main = loggedInMain("13800000014", "secret14", "Jo");
        String regID = app.getUserInfo().getRegID();
        // as for a user who registered on this phone: no alarm rows yet
        app.alarmInfoDao.execSql("delete from Alarm where RegID=?", new Object[]{regID});
        // The watch must be connected before the alarm screen opens, since otherwise the row only
        // shows the ble_disconnect toast, as in the hub test.
        BluetoothGattCharacteristic watchAlarms = connectWatch().getService(WATCH_SERVICE).getCharacteristic(ALARMS);

        Activity alarms = open(settings(main), R.id.kv_set_alarm);
        assertTrue(alarms instanceof AlarmActivity);
        // With no stored rows the screen shows four alarms, each at 08:00.
        assertEquals(4, Collections.frequency(AppRunner.visibleTexts(alarms), "08:00"));
        // Turning off the second alarm updates row index 1 at once, before any screen is left.
        alarms.findViewById(R.id.alarm2).findViewById(R.id.checkbox).performClick();
        assertEquals("false", app.alarmInfoDao.getAlarms(regID).get(1).getStatus());

        Activity detail = open(alarms, R.id.alarm1);
        ((TimePicker) detail.findViewById(R.id.time_picker)).setHour(6);
        Activity label = open(detail, R.id.kv_label);
        type(label, R.id.et, "Run");
        detail = open(label, R.id.iv_left_icon);
        Activity repeat = open(detail, R.id.kv_repeat);
        repeat.findViewById(R.id.wdi_mon).performClick();
        repeat.findViewById(R.id.wdi_wed).performClick();
        detail = open(repeat, R.id.iv_left_icon);
        assertEquals("Run", content(detail, R.id.kv_label));
        // Each repeat day is preceded by a space, so two days read as " Mon Wed".
        assertEquals(" Mon Wed", content(detail, R.id.kv_repeat));
        TimePicker time = (TimePicker) detail.findViewById(R.id.time_picker);
        // the hour picked before the label and the repeat days were edited
        assertEquals(6, time.getHour());
        time.setMinute(45);
        // Back from the detail screen saves the alarm and returns to the list.
        detail.onBackPressed();
        alarms = AppRunner.follow(detail, 1);

        assertTrue(alarms instanceof AlarmActivity);
        // Entries 1 and 2 of the visible texts are the first alarm's time and its label followed
        // by its repeat days.
        assertEquals(Arrays.asList("06:45", "Run   Mon Wed"), AppRunner.visibleTexts(alarms).subList(1, 3));
        // the watch: alarm 1 starts with year 6, month 4, day 5, hour 5 and minute 6 bits
        byte[] sent = watchAlarms.getValue();
        // 6 + 4 + 5 bits put the hour at bit 15 for 5 bits, and the minute follows at bit 20 for 6
        // bits.
        assertEquals(6, bits(sent, 15, 5));
        assertEquals(45, bits(sent, 20, 6));
        // The server copy is written after the screen closes, so its hour is awaited before the
        // other fields are read.
        AppRunner.waitFor(() -> "6".equals(serverAlarm("13800000014", "secret14", 0).get("Hour").getAsString()));
        JsonObject first = serverAlarm("13800000014", "secret14", 0);
        assertEquals("45", first.get("Minute").getAsString());
        assertEquals("Run", first.get("label").getAsString());
        assertEquals("false", serverAlarm("13800000014", "secret14", 1).get("status").getAsString());
    }

    @Test
    public void antiLostKeepsSwitchAndThresholdAndStartsOrStopsTheCheck() throws Exception {
        Activity main = loggedInMain("13800000015", "secret15", "Kim");
        BluetoothGatt gatt = connectWatch();
        BluetoothGattCharacteristic alert = gatt.getService(ANTI_LOST_SERVICE).getCharacteristic(ANTI_LOST);
        // The RSSI that the app reads from the watch from here on.
        shadowOf(gatt).setRssi(-70);

        Activity antiLost = open(settings(main), R.id.kv_lost);
        assertEquals("-70", text(antiLost, R.id.value));
        SeekBar threshold = (SeekBar) antiLost.findViewById(R.id.seekbar);
        // Progress 60 is shown as -60; setProgress does not fire onStopTrackingTouch, so that
        // callback is called by hand to store the threshold.
        threshold.setProgress(60);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertEquals("-60", text(antiLost, R.id.value));
        assertEquals(-60, app.sp.getInt(Const.ANTI_LOST_RSSI, 0));

        // Switching on stores the status and starts the RSSI check.
        antiLost.findViewById(R.id.kv_anti_lost).findViewById(R.id.checkbox).performClick();
        assertTrue(app.sp.getBoolean(Const.ANTI_LOST_STATUS, false));
        // The returned activity is dropped, so only the work done during this call matters.
        AppRunner.follow(antiLost, 3);
        // -70 is weaker than the -60 threshold: the watch is told to alert
        assertArrayEquals(new byte[]{1}, alert.getValue());

        // Switching off must stop the check, so the stronger -50 reading below leaves the byte
        // written earlier unchanged.
        antiLost.findViewById(R.id.kv_anti_lost).findViewById(R.id.checkbox).performClick();
        assertFalse(app.sp.getBoolean(Const.ANTI_LOST_STATUS, true));
        shadowOf(gatt).setRssi(-50);
        AppRunner.follow(antiLost, 5);
        // no check reads the stronger signal any more
        assertArrayEquals(new byte[]{1}, alert.getValue());
        // Both the threshold and the off switch must survive leaving and reopening the screen.
        Activity again = open(settings(open(antiLost, R.id.iv_left_icon)), R.id.kv_lost);
        assertEquals("-60", text(again, R.id.value));
        assertFalse(((SettingItemLL) again.findViewById(R.id.kv_anti_lost)).isCheckItem());
    }

    @Test
    public void cameraSavesAJpegOnATapAndOnTheWatchShutter() throws Exception {
        // The shutter sound's data source is registered with a 300 ms duration, so the shadow
        // media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.camera_click),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        Activity main = loggedInMain("13800000016", "secret16", "Lea");
        connectWatch();
        click(settings(main), R.id.kv_camera);
        // The camera screen is built from the started intent with a controller, so its lifecycle
        // can be driven by hand at the end.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        CameraActivity camera = screen.get();
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.previewSV);
        // The fake surface does not report its creation by itself; calling each registered
        // callback is what starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The screen's private camera field, read so its shadow can be driven.
        Camera lens = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(lens).isPreviewing());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AKTWear Camera");

        // A tap on the take-photo row asks for autofocus, and the focus callback then saves one
        // JPEG and plays the shutter sound.
        tapRow(camera, camera.getString(R.string.take_photo));
        shadowOf(lens).invokeAutoFocusCallback(true, lens);
        assertEquals(1, jpegs(folder).length);
        assertTrue(shadowOf(camera.mediaPlayer).isReallyPlaying());

        // The first photo is removed, so the count of 1 below can only come from the watch's
        // shutter.
        jpegs(folder)[0].delete();
        // A notification on the remote-control characteristic, such as the watch sends, leads to a
        // new autofocus request.
        assertTrue(new WatchStandIn(app.getBle(), MAC).notifyValue(REMOTE_CONTROL, new byte[]{2, 1}));
        AppRunner.waitFor(() -> shadowOf(lens).hasRequestedAutoFocus());
        shadowOf(lens).invokeAutoFocusCallback(true, lens);
        assertEquals(1, jpegs(folder).length);

        // home: the screen may sleep while the camera screen is away, and stays on once it is back
        PowerManager.WakeLock screenOn = ReflectionHelpers.getField(camera, "wl");
        screen.pause().stop();
        assertFalse(screenOn.isHeld());
        screen.restart().resume();
        assertTrue(screenOn.isHeld());
    }

    @Test
    public void languageSwitchesTheAppAndIsRemembered() throws Exception {
        Activity language = open(settings(loggedInMain("13800000017", "secret17", "Mei")), R.id.kv_language);
        // The app starts in English, with the English row marked.
        assertEquals("Language", text(language, R.id.tv_title));
        assertTrue(marked(language, R.id.kiv_english));

        // Picking simplified Chinese reopens the same screen in the new locale and stores the code
        // zh.
        language = open(language, R.id.kiv_simple_chinese);
        assertTrue(language instanceof LanguageSetting);
        assertEquals("语言", text(language, R.id.tv_title));
        assertTrue(marked(language, R.id.kiv_simple_chinese));
        assertFalse(marked(language, R.id.kiv_english));
        assertEquals("zh", app.sp.getString(Const.LANGUAGE, null));
        Activity main = open(language, R.id.iv_left_icon);
        assertTrue(AppRunner.visibleTexts(main).containsAll(Arrays.asList("设置", "软件更新", "退出登录")));

        // After a restart the launcher leads to the main screen, which still uses the stored
        // language.
        AppRunner.restart(server.getUrl());
        main = AppRunner.launch(launcher(), 3);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppRunner.visibleTexts(main).containsAll(Arrays.asList("首页", "下拉刷新")));
        // Switching back to English stores en, and the main screen's logout label follows.
        language = open(open(settings(main), R.id.kv_language), R.id.kiv_english);
        assertEquals("Language", text(language, R.id.tv_title));
        assertEquals("en", app.sp.getString(Const.LANGUAGE, null));
        assertTrue(AppRunner.visibleTexts(open(language, R.id.iv_left_icon)).contains("Log out"));
    }

    @Test
    public void watchModelIsPickedAndTheStrongestMatchIsBoundAfterAFailedScan() throws Exception {
        Activity select = open(settings(loggedInMain("13800000018", "secret18", "Ned")), R.id.btn_bind_new_device);
        // The model row whose text is exactly M1.
        tapRow(select, "M1");
        Activity bind = AppRunner.follow(select, 1);
        assertTrue(bind instanceof WatchBindActivity);
        assertEquals("M1", text(bind, R.id.tv_device_name));
        assertEquals(bind.getString(R.string.ble_scanning), text(bind, R.id.tv_device_status));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A P3 watch does not match the chosen M1, so after the ten-second window nothing is bound
        // and a retry button appears.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(watch(adapter, "AA:00:00:00:00:01", "AKT P3"), -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(bind.getString(R.string.bind_failed_continue), text(bind, R.id.tv_device_status));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.button).getVisibility());
        assertEquals(bind.getString(R.string.try_again), text(bind, R.id.button));

        click(bind, R.id.button);
        // A matching watch is found and a connection to it is tried.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(watch(adapter, "AA:00:00:00:00:06", "AKT M1"), -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // that watch goes out of reach and the connection fails: the next scan starts afresh
        BluetoothGatt tried = app.getBle().getBluetoothGatt("AA:00:00:00:00:06");
        shadowOf(tried).getGattCallback().onConnectionStateChange(tried, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        AppRunner.waitFor(() -> true);
        assertEquals(bind.getString(R.string.bind_failed_continue), text(bind, R.id.tv_device_status));

        click(bind, R.id.button);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Only the three M1 watches count here. -60 is the strongest of -75, -60 and -85, so 03
        // gets the connection, and the P3 at -40 is passed over despite its stronger signal.
        scan.onLeScan(watch(adapter, "AA:00:00:00:00:02", "AKT M1"), -75, new byte[0]);
        scan.onLeScan(watch(adapter, "AA:00:00:00:00:03", "AKT M1"), -60, new byte[0]);
        scan.onLeScan(watch(adapter, "AA:00:00:00:00:04", "AKT M1"), -85, new byte[0]);
        scan.onLeScan(watch(adapter, "AA:00:00:00:00:05", "AKT P3"), -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(bind.getString(R.string.ble_connectting), text(bind, R.id.tv_device_status));
        // Once that watch connects, the bind screen opens the main screen and stores the watch's
        // address and model.
        shadowOf(app.getBle().getBluetoothGatt("AA:00:00:00:00:03")).notifyConnection("AA:00:00:00:00:03");

        Activity main = AppRunner.follow(bind, 1);
        assertTrue(main instanceof MainActivity);
        assertEquals("AA:00:00:00:00:03", app.sp.getString("device_address", null));
        assertEquals("M1", app.deviceDao.getDeviceInfoByAddress("AA:00:00:00:00:03").getDeviceModel());
    }

    @Test
    public void leavingTheBindScreenWhileItScansEndsTheScan() throws Exception {
        Activity select = open(settings(loggedInMain("13800000019", "secret19", "Ola")), R.id.btn_bind_new_device);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        tapRow(select, "M1");
        Activity bind = AppRunner.follow(select, 1);
        // A watch is found, but the scan window is still open.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(watch(adapter, "AA:00:00:00:00:07", "AKT M1"), -50, new byte[0]);
        // the main page, taken before the scan ends
        click(bind, R.id.tv_do_not_bind);
        Activity main = AppRunner.follow(bind, 1);
        // Ten seconds later the scan must be stopped and the found watch must never get a
        // connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertNull(app.getBle().getBluetoothGatt("AA:00:00:00:00:07"));

        // Back, and Android destroys the screen
        select = open(settings(main), R.id.btn_bind_new_device);
        tapRow(select, "M1");
        // Built with a controller, so the back press and the end of the lifecycle can be driven
        // step by step.
        ActivityController<WatchBindActivity> scanning = Robolectric.buildActivity(WatchBindActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(watch(adapter, "AA:00:00:00:00:08", "AKT M1"), -50, new byte[0]);
        scanning.get().onBackPressed();
        scanning.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertNull(app.getBle().getBluetoothGatt("AA:00:00:00:00:08"));
    }

    // ---- the way a person moves through the screens ----

    /** The screen the activity opens once the server has answered. */
    private Activity nextAfterReply(Activity activity) {
        // peek leaves the started intent in place, so follow can still take it.
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return AppRunner.follow(activity, 1);
    }

    private static String content(Activity activity, int row) {
        // The text of the row's content view, such as "8000 steps".
        return ((SettingItemLL) activity.findViewById(row)).getContent().getText().toString();
    }

    private static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time on the dialog and confirms it, as a user would.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> true);
    }

    /** The saved watch is found and connects; it offers the alarm, remote-control and anti-lost characteristics. */
    private BluetoothGatt connectWatch() {
        // The app must already hold a GATT for the saved watch address.
        BluetoothGatt gatt = app.getBle().getBluetoothGatt(MAC);
        assertNotNull(gatt);
        BluetoothGattService watch = new BluetoothGattService(WATCH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        watch.addCharacteristic(new BluetoothGattCharacteristic(ALARMS, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        watch.addCharacteristic(new BluetoothGattCharacteristic(REMOTE_CONTROL, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothGattService antiLost = new BluetoothGattService(ANTI_LOST_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        antiLost.addCharacteristic(new BluetoothGattCharacteristic(ANTI_LOST, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(watch);
        shadowOf(gatt).addDiscoverableService(antiLost);
        // The connection is reported only after both services are discoverable, so discovery finds
        // all three characteristics.
        shadowOf(gatt).notifyConnection(MAC);
        // Waits for device state 2 and a finished service discovery, then gives the app one more
        // turn before the caller goes on.
        AppRunner.waitFor(() -> app.getDevice().getCurrent_state() == 2 && !gatt.getServices().isEmpty());
        AppRunner.waitFor(() -> true);
        return gatt;
    }

    private static File[] jpegs(File folder) {
        // Only files named IMG_*.jpg count; listFiles returns null when the folder does not exist,
        // and that counts as no files.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /** The number in len bits from bit from on, the first bit of the first byte the highest. */
    private static int bits(byte[] value, int from, int len) {
        int n = 0;
        for (int i = from; i < from + len; i++) {
            // Bit i sits in byte i/8 at shift 7 - i%8, so bit 15 is the lowest bit of the second
            // byte. With value {(byte) 0b10110000}, bits(value, 0, 3) reads 1, 0 and 1 and gives
            // 5.
            n = n * 2 + ((value[i / 8] >> (7 - i % 8)) & 1);
        }
        return n;
    }

    private static boolean marked(Activity language, int row) {
        // A row counts as marked when its image button has a drawable.
        return ((ImageButton) language.findViewById(row).findViewById(R.id.ib_value)).getDrawable() != null;
    }

    /** Taps the row (or button) that shows the text. */
    private static void tapRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so
        // exact equality is checked below; this keeps "M1" from matching "AKT M1".
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.contentEquals(((TextView) v).getText())) {
                View row = v;
                // Climbs from the text view through its parents to the first clickable view, which
                // is the row that takes the tap.
                while (!row.isClickable()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                AppRunner.waitFor(() -> true);
                return;
            }
        }
        // No view shows exactly that text.
        throw new AssertionError("no row reads " + text);
    }

    /** A watch near the phone, advertising the name. */
    private static BluetoothDevice watch(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The HR/BO alarms scheduled, as type@HH:mm in the order they fire. */
    private static String alarmTypes(ShadowAlarmManager alarms) {
        List<String> types = new ArrayList<String>();
        // Each alarm's saved intent carries its type extra, and the trigger time is formatted as
        // HH:mm in the default time zone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            types.add(intent.getIntExtra(Const.HR_BO_ALARM_TYPE, 0) + "@"
                    + new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
        }
        // Sorting the strings orders them by type first, then by time, so the result does not
        // depend on the order the shadow keeps them in.
        Collections.sort(types);
        return types.toString();
    }

    // ---- what another client of the server does ----

    private JsonObject serverAlarm(String phone, String pwd, int index) {
        try {
            // The alarm at that index in the server's login reply; failures are rethrown unchecked
            // so the call fits inside waitFor.
            return login(phone, pwd).getAsJsonArray("alarms").get(index).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
