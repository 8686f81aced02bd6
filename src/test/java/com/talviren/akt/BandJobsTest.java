/*
 * Runs the app under Robolectric from its launcher start page, with a simulated band behind the
 * Bluetooth shadows, and checks what reaches the screens, the app's database and the band. Each
 * test stores a user, builds a Band, launches, then calls accept, and only then asserts. A Band
 * must exist before launch so its connection interceptor catches the app's connect. accept must
 * come after that connect, since it needs the gatt. run advances the main looper in 100 ms steps
 * and settle keeps the hand-made activity stack in line with what the app starts and finishes.
 * Band's wrapped GATT callback logs every write, read and notification switch for the assertions.
 */
package com.talviren.akt;

import static com.alnevan.aktwear.AppRunner.sleep;
import static com.alnevan.aktwear.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.aktwear.AppRunner;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.GattAttributes;
import com.talviren.akt.alarm.AddAlarmActivity;
import com.talviren.akt.alarm.AlarmActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.detection.BloodOxyActivity;
import com.talviren.akt.detection.HeartRateActivity;
import com.talviren.akt.device.DeviceTypeActivity;
import com.talviren.akt.device.SearchDeviceActivity;
import com.talviren.akt.dto.LineData;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.histroy.CaloriesHistroyActivity;
import com.talviren.akt.histroy.DistanceHistroyActivity;
import com.talviren.akt.histroy.SleepHistroyActivity;
import com.talviren.akt.histroy.StepHistroyActivity;
import com.talviren.akt.histroy.TimeHistroyActivity;
import com.talviren.akt.keep_live.KeepLiveActivity;
import com.talviren.akt.keep_live.KeepLiveService;
import com.talviren.akt.login.StartPageActivity;
import com.talviren.akt.mine.PersonalMsgActivity;
import com.talviren.akt.remind.NotificationService;
import com.talviren.akt.remind.PhoneSmsReceiver;
import com.talviren.akt.remind.RemindActivity;
import com.talviren.akt.set.SettingActivity;
import com.talviren.akt.set.TargetSetActivity;
import com.talviren.akt.type.MyBoolean;
import com.talviren.akt.util.PreferenceStore;
import com.talviren.akt.view.CycleWheelView;
import com.talviren.akt.view.ShowPercentView;
import com.talviren.bluetoothlib.bean.AlarmDao;
import com.talviren.bluetoothlib.bean.AlarmDto;
import com.talviren.bluetoothlib.bean.BraceletDao;
import com.talviren.bluetoothlib.bean.BraceletDto;
import com.talviren.bluetoothlib.bean.HeartRateBloodDao;
import com.talviren.bluetoothlib.bean.HeartRateBloodDto;
import com.talviren.materialcalendarviewlib.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The second tree's band jobs, run from its start page with a band played through Robolectric's
 * Bluetooth shadows: it advertises its name, accepts the connection, answers reads from its
 * characteristics, notifies, and the test reads what the app wrote to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
    /**
     * Shared with the app under test. Inside Band, a field of the same name, holding the app's
     * GATT callback, hides this one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens as Android stacks them; the last one is in front. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents to other apps (share sheet, settings), in the order they were sent. */
    private final List<Intent> outside = new ArrayList<>();

    /**
     * Runs before each test, so every test starts with the permissions granted and the adapter on.
     */
    @Before
    public void setUp() {
        // With these granted, checkSelfPermission calls for them report granted under Robolectric,
        // so the app takes the path where scanning, SMS and call reading are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The shadow adapter starts disabled; enabling it lets the app's scans and connections go
        // through the shadow LE scanner and device.
        shadowOf(adapter()).setEnabled(true);
        // The share file provider keeps the directories of the first test's app in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * With no bound type stored, the start page leads to the device type list. C1 is picked there,
     * found by scanning, connected, stored, and then unbound from the same list.
     */
    @Test
    public void bindSearchesConnectsToTheBandOfThatNameAndStoresItThenUnbinds() {
        // Advertises before launch, so the first scan already sees a band whose name is not the
        // one picked; the assertion at the end of this block shows the app never connects to it.
        Band other = new Band("P3", "C0:00:00:00:00:02");
        Band band = new Band("C1", "C0:00:00:00:00:01");
        other.advertise();
        // A null device type stands for no bound band, which is why the device type list, not
        // main, comes up first.
        storeUser(null);
        launch();
        Activity types = top();
        assertEquals(DeviceTypeActivity.class, types.getClass());
        // Rows are in this fixed order, so row index 2 is C1 for the clickRow below.
        assertEquals(Arrays.asList("M1", "P3", "C1"), rowTexts(types, R.id.device_name_tv));
        String unbound = types.getString(R.string.bluetooth_unbind);
        assertEquals(Arrays.asList(unbound, unbound, unbound), rowTexts(types, R.id.device_states_tv));

        clickRow(types, 2);
        Activity search = top();
        assertEquals(SearchDeviceActivity.class, search.getClass());
        assertEquals(search.getString(R.string.bluetooth_scanning_device), text(search, R.id.device_state_tv));
        // C1 only appears in scan results once the search screen is up. Twelve seconds of looper
        // time then give the search time to see it and call connectGatt, which sets band.gatt.
        band.advertise();
        run(12);
        assertEquals(search.getString(R.string.bluetooth_connecting_device), text(search, R.id.device_state_tv));
        assertNotNull(band.gatt);
        assertEquals(0, other.device().getBluetoothGatts().size());

        // notifyConnection drives onConnectionStateChange through the wrapper to the app's
        // callback; one second of looper time is enough for main to come up.
        band.accept();
        run(1);
        assertEquals(MainActivity.class, top().getClass());
        assertEquals("C1", user().getDeviceType());
        assertEquals(top().getString(R.string.main_device_state, "C1", top().getString(R.string.bluetooth_connected)),
                text(top(), R.id.device_state_tv));

        Activity main = top();
        tap(main, R.id.device_state_tv);
        types = top();
        assertEquals(Arrays.asList(unbound, unbound, types.getString(R.string.bluetooth_binded)),
                rowTexts(types, R.id.device_states_tv));
        // Clicking the bound row again unbinds rather than rebinding: the stored type becomes
        // empty, the app closes its gatt, and the list closes back to main.
        clickRow(types, 2);
        assertEquals(MainActivity.class, top().getClass());
        assertEquals("", user().getDeviceType());
        assertTrue(shadowOf(band.gatt).isClosed());
        assertEquals(main.getString(R.string.bluetooth_unbind), text(main, R.id.device_state_tv));
    }

    /**
     * Connection triggers a user data write and alternating reads of battery and totals. The day
     * shown on main comes from those reads and the stored heart reading. Every tile and drawer
     * item then opens its screen and returns to the same main.
     */
    @Test
    public void dashboardSendsTheUserSyncsInTurnAndShowsTheDayThenOpensItsScreens() {
        Band band = bandOfUser("M1");
        HeartRateBloodDao readings = new HeartRateBloodDao(app);
        HeartRateBloodDto earlier = new HeartRateBloodDto();
        // One minute in the past, so it is the most recent reading when main loads, and main shows
        // its 72 and 97.
        earlier.setDate(System.currentTimeMillis() - 60 * 1000);
        earlier.setHeartRate(72);
        earlier.setBloodOx(97);
        readings.save(earlier);
        // Worked numbers for the tiles below: 6400 steps, 4520 m shown as 4.52km, 310 kcal, 75
        // active minutes. Sleep 8h00min is deep 150 plus light 330, which makes 480 minutes; the
        // 20 day-sleep minutes are not part of that figure.
        band.find(GattAttributes.RSC_MEASURE_MENT).setValue(totals(6400, 4520, 310, 75, 150, 330, 20));
        // A single byte, read from the battery service and shown as "45".
        band.find(GattAttributes.BATTERY_LEVEL).setValue(new byte[]{45});
        launch();
        band.accept();
        // Twelve seconds of looper time cover service discovery, the user data write and two
        // rounds of battery and totals reads.
        run(12);

        Activity main = top();
        assertEquals(MainActivity.class, main.getClass());
        // sex 1 (woman), age, step length 40 % of 165 cm, height and weight little-endian
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // Worked example: if the current year is 2025, age is 35 and the expected write is 01 23
        // 42 a500 3700. Here 0x42 = 66 = 40 % of 165, 0xa5 = 165 and 0x37 = 55. Age comes from the
        // year difference only, so the month and day of the stored birth date play no part.
        assertEquals(Arrays.asList(String.format("01%02x42a5003700", age)), band.written(GattAttributes.USER_DATA));
        // The short ids are the four hex digits name() cuts from each UUID: 2a19 for battery level
        // and 2a53 for the data characteristic. Only the first four reads are checked because
        // reads go on while the test runs.
        assertEquals(Arrays.asList("read 2a19", "read 2a53", "read 2a19", "read 2a53"), band.reads().subList(0, 4));

        // The day row is keyed by the date string, the device type and the account, matching what
        // storeUser and bandOfUser stored.
        BraceletDto today = new BraceletDao(app).findBySimpleDate(
                new SimpleDateFormat("yyyy.MM.dd").format(new Date()), "M1", "ann");
        assertEquals(6400, today.getAllStep());
        assertEquals(4520, today.getAllDistance());
        // The step gauge keeps its count in a private field, read by reflection because the gauge
        // draws rather than holding text.
        assertEquals(6400, (int) ReflectionHelpers.getField(main.findViewById(R.id.myShowPercentView), "stepCount"));
        assertEquals("4.52km", text(main, R.id.all_distance_tv));
        assertEquals("310kcal", text(main, R.id.all_cal_tv));
        assertEquals("75min", text(main, R.id.all_time_tv));
        assertEquals("8h00min", text(main, R.id.sleep_time_tv));
        assertEquals(main.getString(R.string.main_sleep_goods), text(main, R.id.result_tv));
        assertEquals("72bpm", text(main, R.id.heart_rate_tv));
        assertEquals("97%", text(main, R.id.blood_oxy_tv));
        assertEquals("45", text(main, R.id.battery_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.battery_rlt).getVisibility());

        // The two arrays pair by index, so each tap must open the screen at the same position.
        // Checking that main itself is back on top shows back finishes the history screen rather
        // than starting a new main.
        int[] taps = {R.id.myShowPercentView, R.id.distance_lyt, R.id.cal_lyt, R.id.time_lyt, R.id.sleep_rlt,
                R.id.heart_rate_rlt, R.id.blood_oxy_rlt, R.id.device_state_tv};
        Class<?>[] screens = {StepHistroyActivity.class, DistanceHistroyActivity.class, CaloriesHistroyActivity.class,
                TimeHistroyActivity.class, SleepHistroyActivity.class, HeartRateActivity.class, BloodOxyActivity.class,
                DeviceTypeActivity.class};
        for (int i = 0; i < taps.length; i++) {
            tap(main, taps[i]);
            assertEquals(screens[i], top().getClass());
            tap(top(), R.id.back_iv);
            assertEquals(main, top());
        }
        int[] items = {R.id.nav_bind, R.id.nav_alarm, R.id.nav_remind, R.id.nav_target, R.id.nav_set};
        screens = new Class<?>[]{DeviceTypeActivity.class, AlarmActivity.class, RemindActivity.class,
                TargetSetActivity.class, SettingActivity.class};
        // Each drawer screen is finished directly and run(1) lets settle close it, so main is
        // resumed before the drawer is opened again.
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], openFromDrawer(main, items[i]).getClass());
            top().finish();
            run(1);
        }
        // Sharing starts an implicit chooser intent, which open records in outside instead of
        // starting it.
        openFromDrawer(main, R.id.nav_share);
        assertEquals(main.getString(R.string.share_content), sharedText());
        // Opens the drawer, then clicks the user name in header 0 after the 350 ms pause tap also
        // keeps.
        tap(main, R.id.user_center_iv);
        sleep(350);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_name_tv).performClick();
        run(1);
        assertEquals(PersonalMsgActivity.class, top().getClass());
    }

    /**
     * Yesterday is stored in the database and today comes from the band. The step history shows
     * today in week, month and year charts. Picking yesterday switches the value and chart, and
     * share sends a screenshot with the shown value. The other four history tiles follow the same
     * pattern.
     */
    @Test
    public void historyShowsTheChosenDayItsChartsAndSharesAScreenshotWithItsText() {
        Band band = bandOfUser("M1");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Deep 100 and light 300 are stored but not asserted; only the 5000 steps matter for the
        // step screen.
        storeDay(yesterday, 5000, 800, 200, 40, 100, 300);
        band.find(GattAttributes.RSC_MEASURE_MENT).setValue(totals(6400, 4520, 310, 75, 150, 330, 20));
        Activity main = connectedMain(band);

        tap(main, R.id.myShowPercentView);
        Activity steps = top();
        assertEquals(StepHistroyActivity.class, steps.getClass());
        assertEquals(today(), text(steps, R.id.akt_histroy_date_tv));
        assertEquals("6400", text(steps, R.id.akt_histroy_value_tv));
        assertEquals(steps.getString(R.string.main_step), text(steps, R.id.akt_histroy_unit_tv));
        Calendar now = Calendar.getInstance();
        float[] week = chart(steps);
        assertEquals(7, week.length);
        // (DAY_OF_WEEK + 5) % 7 puts Monday (2) at 0 and Sunday (1) at 6, so the week chart runs
        // Monday first. Worked: Wednesday is 4, and (4 + 5) % 7 = 2.
        assertEquals(6400f, week[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7], 0);
        tap(steps, R.id.month_tv);
        float[] month = chart(steps);
        // One column per day of the current month, with today at its day-of-month minus one.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), month.length);
        assertEquals(6400f, month[now.get(Calendar.DAY_OF_MONTH) - 1], 0);
        tap(steps, R.id.year_tv);
        float[] year = chart(steps);
        assertEquals(12, year.length);
        boolean sameMonth = yesterday.get(Calendar.MONTH) == now.get(Calendar.MONTH);
        // The month's column is the mean of its stored days: (6400 + 5000) / 2 = 5700. On the
        // first of a month yesterday falls in the month before, leaving only today's 6400.
        assertEquals(sameMonth ? 5700f : 6400f, year[now.get(Calendar.MONTH)], 0);

        tap(steps, R.id.akt_histroy_date_tv);
        // Tapping the date opens the calendar dialog; pickDay taps yesterday's cell in it.
        pickDay(yesterday);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(yesterday.getTime()), text(steps, R.id.akt_histroy_date_tv));
        assertEquals("5000", text(steps, R.id.akt_histroy_value_tv));
        // The week shown is the picked day's week, so the index comes from yesterday's weekday. On
        // a Monday this is the previous week.
        assertEquals(5000f, chart(steps)[(yesterday.get(Calendar.DAY_OF_WEEK) + 5) % 7], 0);
        tap(steps, R.id.main_share);
        // The share text is built from the picked day's value, 5000, not today's.
        assertEquals(steps.getString(R.string.share_step_content, "5000"), sharedText());
        assertSharedScreenshotIsDeletedOnReturn();
        tap(steps, R.id.back_iv);

        int[] tiles = {R.id.distance_lyt, R.id.cal_lyt, R.id.time_lyt, R.id.sleep_rlt};
        // Expected value texts per tile: 4520 m shows as "4.52", while sleep keeps main's
        // "8h00min" form.
        String[] values = {"4.52", "310", "75", "8h00min"};
        // The sleep share uses hours with one decimal: 480 minutes / 60 = "8.0", followed by
        // main's sleep quality text.
        String[] shares = {main.getString(R.string.share_distance_content, "4.52"),
                main.getString(R.string.share_cal_content, "310"), main.getString(R.string.share_time_content, "75"),
                main.getString(R.string.share_sleep_content, "8.0", main.getString(R.string.main_sleep_goods))};
        // Chart columns are in display units: 4.52 km and 8 hours. The 0.001 tolerance allows for
        // the float 4.52.
        float[] weekValues = {4.52f, 310, 75, 8};
        for (int i = 0; i < tiles.length; i++) {
            tap(main, tiles[i]);
            Activity history = top();
            assertEquals(values[i], text(history, R.id.akt_histroy_value_tv));
            assertEquals(weekValues[i], chart(history)[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7], 0.001);
            tap(history, R.id.main_share);
            assertEquals(shares[i], sharedText());
            assertSharedScreenshotIsDeletedOnReturn();
            tap(history, R.id.back_iv);
        }
    }

    /**
     * A reading from yesterday at 21:05 is stored first. Measuring on the heart screen turns on
     * notifications of the data characteristic, takes a live measurement and stores it, and after
     * the run turns them off. Picking yesterday shows the stored point. The blood oxygen screen
     * then shows today's point and measures again.
     */
    @Test
    public void detectionMeasuresLiveStoresChartsPicksADayAndShares() {
        Band band = bandOfUser("M1");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A fixed 21:05 gives a known chart label, "21:05", for the picked day.
        yesterday.set(Calendar.HOUR_OF_DAY, 21);
        yesterday.set(Calendar.MINUTE, 5);
        HeartRateBloodDto earlier = new HeartRateBloodDto();
        earlier.setDate(yesterday.getTimeInMillis());
        earlier.setHeartRate(66);
        earlier.setBloodOx(95);
        new HeartRateBloodDao(app).save(earlier);
        Activity main = connectedMain(band);

        tap(main, R.id.heart_rate_rlt);
        Activity heart = top();
        assertEquals(HeartRateActivity.class, heart.getClass());
        // The chart is for today and the only stored reading is yesterday's, so it has no points
        // yet.
        assertEquals(0, chartValues(heart).size());
        // the line chart lies within the chart view, beside its axis
        View line = ((ViewGroup) heart.findViewById(R.id.akt_detection_chart_view)).getChildAt(0);
        assertEquals(0, line.getTop());
        assertEquals(((View) line.getParent()).getHeight(), line.getBottom());
        assertTrue(line.getRight() <= ((View) line.getParent()).getWidth());
        // Measuring makes the app write the notification descriptor of 2a53, which the wrapper
        // logs as "notify 2a53 on".
        tap(heart, R.id.akt_detection_measure_tv);
        assertEquals(heart.getString(R.string.akt_detection_measuring), text(heart, R.id.akt_detection_measure_tv));
        assertTrue(band.log.contains("notify 2a53 on"));
        // A totals packet goes first, and the measurement follows it at once, well inside the 3 s
        // window described at nextTotals, so the app takes it as a heart rate and SpO2
        // measurement.
        band.notify(GattAttributes.RSC_MEASURE_MENT, totals(6400, 4520, 310, 75, 150, 330, 20));
        band.notify(GattAttributes.RSC_MEASURE_MENT, measurement(78, 96));
        run(1);
        ShowPercentView gauge = (ShowPercentView) heart.findViewById(R.id.akt_detection_percent_view);
        assertEquals(78, (int) ReflectionHelpers.getField(gauge, "heartRate"));
        // The measured 78 and 96 are stored as one row stamped near now.
        HeartRateBloodDto stored = new HeartRateBloodDao(app).findByRecentDate(System.currentTimeMillis());
        assertEquals(78, stored.getHeartRate());
        assertEquals(96, stored.getBloodOx());

        // Within 30 s of looper time the measurement ends: the button text returns and
        // notifications are switched off.
        run(30);
        assertEquals(heart.getString(R.string.akt_detection_measure), text(heart, R.id.akt_detection_measure_tv));
        assertTrue(band.log.contains("notify 2a53 off"));
        // The chart label is the stored reading's own time, so this cannot differ from the app's
        // stamp by a minute.
        String time = new SimpleDateFormat("HH:mm").format(new Date(stored.getDate()));
        assertEquals(Arrays.asList(time + "=78"), chartValues(heart));
        assertEquals(heart.getString(R.string.detection_update_time, today() + " " + time),
                text(heart, R.id.akt_detection_update_time_tv));

        tap(heart, R.id.akt_detection_date_tv);
        pickDay(yesterday);
        // Only yesterday's 21:05 point shows, and the gauge follows the picked day's 66.
        assertEquals(Arrays.asList("21:05=66"), chartValues(heart));
        assertEquals(66, (int) ReflectionHelpers.getField(gauge, "heartRate"));
        tap(heart, R.id.share_img);
        // The share text carries 78, the live measurement, even though the picked day shows 66.
        assertEquals(heart.getString(R.string.share_heart_rate_content, "78"), sharedText());
        assertSharedScreenshotIsDeletedOnReturn();
        tap(heart, R.id.back_iv);

        tap(main, R.id.blood_oxy_rlt);
        Activity oxygen = top();
        assertEquals(BloodOxyActivity.class, oxygen.getClass());
        // The blood oxygen screen starts on today and shows the same stored reading's SpO2, 96.
        assertEquals(Arrays.asList(time + "=96"), chartValues(oxygen));
        tap(oxygen, R.id.akt_detection_measure_tv);
        band.notify(GattAttributes.RSC_MEASURE_MENT, totals(6400, 4520, 310, 75, 150, 330, 20));
        // Sent right after totals, as in the heart test. The gauge keeps SpO2 in its bloodOxy
        // field.
        band.notify(GattAttributes.RSC_MEASURE_MENT, measurement(80, 98));
        run(1);
        gauge = (ShowPercentView) oxygen.findViewById(R.id.akt_detection_percent_view);
        assertEquals(98, (int) ReflectionHelpers.getField(gauge, "bloodOxy"));
        tap(oxygen, R.id.share_img);
        assertEquals(oxygen.getString(R.string.share_blood_oxy_content, "98"), sharedText());
    }

    /**
     * Two stored alarms are sent to the band and listed in stored order. A third is added with Mon
     * and Wed, and a fourth with defaults. A fifth is refused with a toast. Slot 2 is edited in
     * place and then switched off, and every change rewrites all alarms to the band.
     */
    @Test
    public void alarmsAreAddedEditedAndSwitchedOnTheBandAndStoredAtMostFour() {
        Band band = bandOfUser("M1");
        AlarmDao alarms = new AlarmDao(app);
        // two alarms set earlier, stored with slot 2 ahead of slot 1
        storeAlarm(2, 8, 0, 0);
        // Repeat 0x3E sets bits 1 to 5, which are the five days the list shows; repeat 0 shows
        // "Once".
        storeAlarm(1, 6, 30, 0x3E);
        Activity list = openFromDrawer(connectedMain(band), R.id.nav_alarm);
        assertEquals(AlarmActivity.class, list.getClass());
        assertEquals(Arrays.asList("08:00", "06:30"), rowTexts(list, R.id.alarm_time_tv));
        // Days are listed from the highest set bit down, which is why 0x3E reads Fri first.
        assertEquals(Arrays.asList("Once", "Fri Thu Wed Tue Mon"), trimmed(rowTexts(list, R.id.alarm_repeat_tv)));
        // On connect the app writes every stored alarm in one value; alarmsOnBand splits that
        // write into slots.
        assertEquals(Arrays.asList("2 08:00 00", "1 06:30 3e"), alarmsOnBand(band));

        tap(list, R.id.add_alarm_iv);
        AddAlarmActivity add = (AddAlarmActivity) top();
        ((CycleWheelView) add.findViewById(R.id.hour_wheel_view)).setSelection(7);
        ((CycleWheelView) add.findViewById(R.id.minute_wheel_view)).setSelection(45);
        // Opens the repeat popup whose list is a public field of the screen; positions 1 and 3 are
        // Mon and Wed.
        tap(add, R.id.recyle_rlt);
        add.repeatListView.performItemClick(null, 1, 1);
        add.repeatListView.performItemClick(null, 3, 1);
        add.repeatPopup.dismiss();
        // The editor lists days in ascending order, while the alarm list shows the same mask as
        // "Wed Mon".
        assertEquals("Mon Wed", text(add, R.id.alarm_recyle_tv).trim());
        tap(add, R.id.add_alarm_iv);
        assertEquals(list, top());
        assertEquals(Arrays.asList("08:00", "06:30", "07:45"), rowTexts(list, R.id.alarm_time_tv));
        assertEquals("Wed Mon", trimmed(rowTexts(list, R.id.alarm_repeat_tv)).get(2));
        // A new alarm gets slot 3, the next one after the stored 1 and 2; Mon and Wed give bits 1
        // and 3, so the repeat is 0x0A.
        assertEquals(45, alarms.findByPosition(3).getMinute());
        assertEquals(0x0A, alarms.findByPosition(3).getRepeat());
        assertEquals(Arrays.asList("2 08:00 00", "1 06:30 3e", "3 07:45 0a"), alarmsOnBand(band));

        // A fourth alarm is saved straight from the editor with its default time.
        tap(list, R.id.add_alarm_iv);
        tap(top(), R.id.add_alarm_iv);
        assertEquals(4, rowTexts(list, R.id.alarm_time_tv).size());
        // At four alarms, add shows a toast and opens no editor, so the list stays on top.
        tap(list, R.id.add_alarm_iv);
        assertEquals(list, top());
        assertEquals(list.getString(R.string.alarm_clock_too_many_entries), ShadowToast.getTextOfLatestToast());

        // Row 0 is slot 2. Its editor starts at the stored hour 8, and saving changes slot 2 in
        // place, leaving slot 1 at 6.
        clickRow(list, 0);
        add = (AddAlarmActivity) top();
        assertEquals(8, ((CycleWheelView) add.findViewById(R.id.hour_wheel_view)).getSelection());
        ((CycleWheelView) add.findViewById(R.id.hour_wheel_view)).setSelection(9);
        ((CycleWheelView) add.findViewById(R.id.minute_wheel_view)).setSelection(15);
        tap(add, R.id.add_alarm_iv);
        assertEquals(Arrays.asList("09:15", "06:30", "07:45"), rowTexts(list, R.id.alarm_time_tv).subList(0, 3));
        assertEquals(9, alarms.findByPosition(2).getHour());
        assertEquals(6, alarms.findByPosition(1).getHour());

        // The 350 ms pause comes before clicking the first row's switch, the same pacing tap uses.
        ListView rows = findList(list.getWindow().getDecorView());
        sleep(350);
        rows.getChildAt(0).findViewById(R.id.alarm_switch_isv).performClick();
        run(1);
        assertFalse(alarms.findByPosition(2).isOpen());
        assertTrue(alarms.findByPosition(1).isOpen());
        // Slot 2 is sent as off, with all bits above the slot set, while the others keep their
        // times. Only three entries are checked; the fourth, default alarm is also in the write.
        assertEquals(Arrays.asList("2 off", "1 06:30 3e", "3 07:45 0a"), alarmsOnBand(band).subList(0, 3));
    }

    /**
     * Switch states on the reminder screen are saved to the user and shown again on reopen. Calls,
     * missed calls and notices from two packages each become a band write only while their switch
     * is on.
     */
    @Test
    public void remindersAreSavedAndCallsAndAppNoticesReachTheBandOnlyWhenSwitchedOn() {
        Band band = bandOfUser("M1");
        Activity main = connectedMain(band);
        Activity remind = openFromDrawer(main, R.id.nav_remind);
        assertEquals(RemindActivity.class, remind.getClass());
        int[] switches = {R.id.phone_switch_isv, R.id.sms_switch_isv, R.id.qq_switch_isv, R.id.wechat_switch_isv,
                R.id.sedentary_switch_isv, R.id.lost_switch_isv};
        // Defaults in switch order: phone, sms, qq, wechat, sedentary, lost.
        assertEquals(Arrays.asList(true, true, false, false, true, true), switchStates(remind, switches));
        tap(remind, R.id.sms_switch_isv);
        tap(remind, R.id.sedentary_switch_isv);
        // Turning qq on also sends the notification listener settings intent, which lands in
        // outside.
        tap(remind, R.id.qq_switch_isv);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", outside.get(outside.size() - 1).getAction());
        // Off and on again; switching lost on opens a level dialog, and its high option gives
        // level 2.
        tap(remind, R.id.lost_switch_isv);
        tap(remind, R.id.lost_switch_isv);
        TextView high = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sedentary_high_tv);
        sleep(350);
        high.performClick();
        run(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        UserDto user = user();
        assertEquals(Arrays.asList(true, false, true, false, false, true),
                Arrays.asList(user.isPhone(), user.isSms(), user.isQq(), user.isWechat(), user.isSedentary(), user.isLost()));
        assertEquals(2, user.getLostLevel());
        tap(remind, R.id.back_iv);
        remind = openFromDrawer(main, R.id.nav_remind);
        assertEquals(Arrays.asList(true, false, true, false, false, true), switchStates(remind, switches));
        tap(remind, R.id.back_iv);

        // The call and SMS receiver is enabled, so the broadcasts below reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PhoneSmsReceiver.class)));
        // The shadow call state and the broadcast extras carry the same number. A ringing call
        // with phone on gives one CALL_IN write.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "+86 138-0013-8000");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+86 138-0013-8000"));
        run(1);
        assertEquals(Arrays.asList("0000080601030800000103080000000000000000"), band.written(GattAttributes.CALL_IN));
        // A missed-call broadcast gives one MESSAGE_IN write.
        app.sendBroadcast(new Intent("com.android.phone.NotificationMgr.MissedCall_intent").putExtra("MissedCallNumber", 2));
        run(1);
        assertEquals(Arrays.asList("0102"), band.written(GattAttributes.MESSAGE_IN));

        // Notices are posted straight to the service; with qq and wechat as switched above, each
        // of the two packages gives one more MESSAGE_IN write.
        NotificationService notices = Robolectric.setupService(NotificationService.class);
        notices.onNotificationPosted(notice("com.tencent.mobileqq"));
        notices.onNotificationPosted(notice("com.tencent.mm"));
        run(1);
        assertEquals(Arrays.asList("0102", "0101"), band.written(GattAttributes.MESSAGE_IN));

        // The switches are changed by saving the user directly; the app reads them again per
        // event, since the next events follow the new values.
        user = user();
        user.setPhone(false);
        user.setQq(false);
        user.setWechat(true);
        new UserManager(app).saveUser(user);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+86 138-0013-8000"));
        app.sendBroadcast(new Intent("com.android.phone.NotificationMgr.MissedCall_intent").putExtra("MissedCallNumber", 3));
        notices.onNotificationPosted(notice("com.tencent.mobileqq"));
        run(1);
        // The call with phone off added no write; the first CALL_IN write is still the only one.
        assertEquals(1, band.written(GattAttributes.CALL_IN).size());
        // Neither the missed call nor the first package's notice, now switched off, added a write.
        assertEquals(Arrays.asList("0102", "0101"), band.written(GattAttributes.MESSAGE_IN));
        // The second package, now switched on, adds one write.
        notices.onNotificationPosted(notice("com.tencent.mm"));
        run(1);
        assertEquals(Arrays.asList("0102", "0101", "0101"), band.written(GattAttributes.MESSAGE_IN));
    }

    /**
     * Find-phone notifications from the band raise an alert that rings once a ringtone exists,
     * vibrates and holds a wake lock until confirmed or cancelled. Anti-lost alerts by RSSI at the
     * level chosen, and the sedentary timer alerts after an hour without new steps.
     */
    @Test
    public void antiLostFindPhoneAndSedentaryAlertWithRingVibrationAndWakeLockUntilConfirmed() throws Exception {
        Band band = bandOfUser("M1");
        // Today's stored steps equal the band's totals, so the first sync adds no steps.
        storeDay(Calendar.getInstance(), 3000, 2100, 120, 30, 0, 0);
        band.find(GattAttributes.RSC_MEASURE_MENT).setValue(totals(3000, 2100, 120, 30, 0, 0, 0));
        MainActivity main = (MainActivity) connectedMain(band);

        // Find phone is 1529 in the log; the app listens to it as soon as it is connected.
        assertTrue(band.log.contains("notify 1529 on"));
        // no default ringtone on the phone yet: the alert shows and vibrates, without sound
        band.notify(GattAttributes.FIND_PHONE, new byte[]{1});
        run(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        band.notify(GattAttributes.FIND_PHONE, new byte[]{0});
        run(1);
        assertNoAlert();
        // A content URI for the ringtone plus a 4000 ms media info lets ShadowMediaPlayer prepare
        // and start it. From here on, assertAlert also checks a looping, started player.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/17");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(4000, 0));
        band.notify(GattAttributes.FIND_PHONE, new byte[]{1});
        run(1);
        assertAlert(R.string.akt_remind_find_phone);
        // Value 0 cancels the alert without a tap, stopping sound, vibration and wake lock.
        band.notify(GattAttributes.FIND_PHONE, new byte[]{0});
        run(1);
        assertNoAlert();
        band.notify(GattAttributes.FIND_PHONE, new byte[]{1});
        run(1);
        // Confirming through the dialog's button also clears all three.
        confirmAlert(R.string.akt_remind_find_phone);

        // anti-lost at the low level, chosen on the reminder screen
        Activity remind = openFromDrawer(main, R.id.nav_remind);
        // Off and on again opens the level dialog, and the low option is picked there.
        tap(remind, R.id.lost_switch_isv);
        tap(remind, R.id.lost_switch_isv);
        sleep(350);
        ShadowDialog.getLatestDialog().findViewById(R.id.sedentary_low_tv).performClick();
        // the band is out of range while the find-phone alert shows on this screen, which is then left
        band.notify(GattAttributes.FIND_PHONE, new byte[]{1});
        shadowOf(band.gatt).setRssi(-110);
        run(12);
        confirmAlert(R.string.akt_remind_find_phone);
        // Back in range for 6 s before the reminder screen is left.
        shadowOf(band.gatt).setRssi(-60);
        run(6);
        tap(remind, R.id.back_iv);
        // Low is stored as level 0.
        assertEquals(0, user().getLostLevel());
        // At -80 no lost alert comes at the low level within 12 s; at -110 it does.
        shadowOf(band.gatt).setRssi(-80);
        run(12);
        assertNoAlert();
        shadowOf(band.gatt).setRssi(-110);
        run(12);
        // The lost alert belongs to main, the screen in front, checked through the dialog
        // context's base.
        assertEquals(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        confirmAlert(R.string.akt_remind_lost);
        shadowOf(band.gatt).setRssi(-60);
        run(6);

        // an hour with steps, then an hour without
        band.find(GattAttributes.RSC_MEASURE_MENT).setValue(totals(3500, 2450, 140, 35, 0, 0, 0));
        // Puts 3500 steps on the band and waits for the next sync, which stores them for today.
        nextTotals();
        assertEquals(3500, new BraceletDao(app).findBySimpleDate(today(), "M1", "ann").getAllStep());
        // An hour in which steps rose from 3000 to 3500 gives no alert; the next hour, with none,
        // does.
        anHourPasses(main);
        assertNoAlert();
        anHourPasses(main);
        confirmAlert(R.string.akt_remind_sedentary);
    }

    /**
     * Connecting starts the keep-live service, which posts an ongoing foreground notice. Screen
     * off opens the keep-live screen on top of main, and user present finishes it.
     */
    @Test
    public void screenOffOpensTheKeepLiveScreenUntilUnlockAndTheServiceKeepsItsNotice() {
        Band band = bandOfUser("M1");
        Activity main = connectedMain(band);
        // The first service started is the keep-live one; it is then created and started by hand,
        // as Robolectric does not run started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class, started).create().startCommand(0, 1).get();
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notice);
        // FLAG_ONGOING_EVENT is set on the notice.
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.akt_keep_live_title), notice.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(service).isForegroundStopped());

        // The screen off broadcast is delivered on the looper, and settle pushes the screen the
        // receiver starts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(1);
        assertEquals(KeepLiveActivity.class, top().getClass());
        // After unlock the keep-live screen finishes, and close resumes main.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        run(1);
        assertEquals(main, top());
    }

    // ---------------------------------------------------------------------------------------------
    // The user and the screens

    private UserDto storeUser(String deviceType) {
        // Stored through the app's own preference store before the user, with YES's string value.
        PreferenceStore.getInstance(app).put("com.talviren.akt.SHARE_FIRST_OPEN", MyBoolean.YES.getValues());
        UserDto user = new UserDto();
        user.setAccount("ann");
        // The login flag is an int, parsed from MyBoolean.YES's string value.
        user.setIsLogin(Integer.parseInt(MyBoolean.YES.getValues()));
        user.setPerfectInfo(true);
        user.setSex("1");
        // Only the year of this date shows up in the user data write.
        user.setBirth("1990-5-17");
        user.setHeight("165");
        // The leading zero is dropped when parsed: 55 is the 0x37 in the user data write.
        user.setWeight("055");
        // Null leaves no band bound; bandOfUser passes a type.
        user.setDeviceType(deviceType);
        new UserManager(app).saveUser(user);
        return user;
    }

    /** A user with a bound band of the given type, and that band nearby. */
    private Band bandOfUser(String type) {
        storeUser(type);
        // Every test uses this one address; a second Band with it would set a second interceptor
        // on the same device.
        Band band = new Band(type, "C0:00:00:00:00:07");
        band.advertise();
        return band;
    }

    /**
     * The band's day totals as its data characteristic holds them: run state, speed, then
     * little-endian steps, metres, kcal, active minutes, deep, light and day sleep minutes.
     */
    private static byte[] totals(int steps, int metres, int kcal, int active, int deep, int light, int day) {
        // The run state and speed bytes 0 and 1 stay 0. Seven values fill bytes 2 to 15 low byte
        // first. Worked: 6400 = 0x1900 puts 0x00 at byte 2 and 0x19 at byte 3. Values above 65535
        // lose their high bits.
        int[] values = {steps, metres, kcal, active, deep, light, day};
        byte[] packet = new byte[16];
        for (int i = 0; i < values.length; i++) {
            packet[2 + i * 2] = (byte) values[i];
            packet[3 + i * 2] = (byte) (values[i] >> 8);
        }
        return packet;
    }

    /**
     * Runs until the app reads the band's totals again. The band layer takes a data packet that
     * follows the last one within 3 s of real time for a measurement, so real time passes first,
     * as it does between the reads every 10 s.
     */
    private void nextTotals() {
        // 3.1 s is just past the 3 s window, so the next packet counts as totals; ten seconds of
        // looper time then cover one read interval.
        sleep(3100);
        run(10);
    }

    /** A day's totals as the dashboard stored them when the band synced that day. */
    private void storeDay(Calendar day, int steps, int metres, int kcal, int active, int deep, int light) {
        BraceletDto dto = new BraceletDto();
        dto.setAllStep(steps);
        dto.setAllDistance(metres);
        dto.setAllCal(kcal);
        dto.setRunTime(active);
        dto.setDeepSleepTime(deep);
        dto.setShaSleepTime(light);
        dto.setDate(day.getTimeInMillis());
        dto.setSimpleDate(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime()));
        // Device name and account come from the stored user, so storeUser must have run and the
        // day is found under "M1" and "ann".
        dto.setDeviceName(user().getDeviceType());
        dto.setAccount(user().getAccount());
        new BraceletDao(app).saveOrUpdate(dto);
    }

    /** A measurement packet: the day's totals followed by heart rate and SpO2. */
    private static byte[] measurement(int heartRate, int bloodOxy) {
        // Bytes 16 and 17 are added after the sixteen bytes of totals, making eighteen.
        byte[] packet = Arrays.copyOf(totals(6400, 4520, 310, 75, 150, 330, 20), 18);
        packet[16] = (byte) heartRate;
        packet[17] = (byte) bloodOxy;
        return packet;
    }

    /** The points of the detection screen's line chart, "HH:mm=value", oldest first. */
    private static List<String> chartValues(Activity detection) {
        // The chart view keeps its line in the private contentView field and the points in that
        // line's dataList.
        Object line = ReflectionHelpers.getField(detection.findViewById(R.id.akt_detection_chart_view), "contentView");
        List<String> points = new ArrayList<>();
        for (LineData data : ReflectionHelpers.<List<LineData>>getField(line, "dataList")) {
            // The point's value is cut to an int, so a stored 78 prints as "78".
            points.add(data.getDate() + "=" + (int) data.getData());
        }
        return points;
    }

    /**
     * Stores an alarm switched on in the given slot; slots are saved in call order, which the list
     * then shows.
     */
    private void storeAlarm(int slot, int hour, int minute, int repeat) {
        AlarmDto alarm = new AlarmDto();
        alarm.setPosition(slot);
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setRepeat(repeat);
        alarm.setOpen(true);
        new AlarmDao(app).save(alarm);
    }

    /**
     * The alarms of the app's last alarm write, as the band reads them: 40 bits each, the slot
     * (bits 11-13), hour (20-24), minute (14-19) and repeat days (0-6); "slot off" when every
     * field but the slot is all ones.
     */
    private static List<String> alarmsOnBand(Band band) {
        // Only the last write counts, because each change rewrites every alarm.
        List<String> written = band.written(GattAttributes.CLOCK_ALARM_SETTING);
        String last = written.get(written.size() - 1);
        List<String> alarms = new ArrayList<>();
        // Ten hex digits per alarm, parsed as a long. Worked: slot 1 at 06:30 with 0x3E is 6<<20 |
        // 30<<14 | 1<<11 | 0x3E, which is "000067883e".
        for (int i = 0; i < last.length(); i += 10) {
            long bits = Long.parseLong(last.substring(i, i + 10), 16);
            // Bits 11 to 13 give slots 0 to 7.
            long slot = bits >> 11 & 7;
            // Off means bits 14 to 39 are all ones, 26 bits, so hour and minute read 31 and 63 in
            // that case.
            if ((bits >> 14) == (1 << 26) - 1) {
                alarms.add(slot + " off");
            } else {
                // Bits 7 to 10 are not read.
                alarms.add(String.format("%d %02d:%02d %02x", slot, bits >> 20 & 31, bits >> 14 & 63, bits & 0x7F));
            }
        }
        return alarms;
    }

    /**
     * Repeat labels carry spaces around the day names, removed here before comparing.
     */
    private static List<String> trimmed(List<String> texts) {
        List<String> trimmed = new ArrayList<>();
        for (String text : texts) {
            trimmed.add(text.trim());
        }
        return trimmed;
    }

    /** Opens the drawer and taps its item. */
    private Activity openFromDrawer(Activity main, int item) {
        tap(main, R.id.user_center_iv);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // The menu row is found by its title text. The text view is not clickable itself, so the
        // loop climbs to the first clickable ancestor.
        View row = withText(drawer, drawer.getMenu().findItem(item).getTitle().toString());
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // The same 350 ms pause tap keeps, so the row click is not dropped after the drawer tap.
        sleep(350);
        row.performClick();
        run(1);
        return top();
    }

    /**
     * Null when no TextView in the tree has exactly this text.
     */
    private static View withText(View view, String text) {
        return first(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static List<Boolean> switchStates(Activity activity, int... ids) {
        List<Boolean> states = new ArrayList<>();
        for (int id : ids) {
            // Each switch view keeps its state in a private "on" field.
            states.add(ReflectionHelpers.<Boolean>getField(activity.findViewById(id), "on"));
        }
        return states;
    }

    /** A message notice of the app as Android 7 and later post it: text in the extras, no contentView. */
    private StatusBarNotification notice(String packageName) {
        // Built with a channel, as on Android 8 and later. The title and text end up in the
        // extras.
        Notification notification = new Notification.Builder(app, "messages")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Lin")
                .setContentText("See you at eight")
                .build();
        // Id 1, no tag, uid 10123, with the notice posted now.
        return new StatusBarNotification(packageName, packageName, 1, null, 10123, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The alert with the given title shows on the screen in front, ringing, vibrating and keeping the screen on. */
    private void assertAlert(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(app.getString(title)));
        // The player lives on the application object, in its mediaPlayer field.
        MediaPlayer player = ReflectionHelpers.getField(app, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The latest wake lock is the one the alert took.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private void confirmAlert(int title) {
        assertAlert(title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found in the dialog's own layout.
        dialog.findViewById(R.id.confirm_rlt).performClick();
        run(1);
        assertNoAlert();
    }

    private void assertNoAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message lists the dialog's texts only when one still shows, so a failure names the
        // alert that stayed up.
        assertTrue(dialog == null || !dialog.isShowing() ? "" : visibleTexts(dialog.getWindow().getDecorView()).toString(),
                dialog == null || !dialog.isShowing());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * An hour passes for the main screen's sedentary timer, a java.util.Timer of real time: its
     * task runs on a thread of its own, as the timer's thread runs it after the hour.
     */
    private void anHourPasses(MainActivity main) throws Exception {
        // The timer field must be set, which shows main started sedentary checking.
        assertNotNull(ReflectionHelpers.getField(main, "sedentaryTimer"));
        // Walks main's anonymous classes $1, $2 and on, and takes the first that is a TimerTask.
        // If none comes before a missing number, Class.forName throws.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(MainActivity.class.getName() + "$" + i);
            if (TimerTask.class.isAssignableFrom(type)) {
                // An anonymous inner class's constructor takes the enclosing main as its
                // parameter.
                Constructor<?> constructor = type.getDeclaredConstructor(MainActivity.class);
                constructor.setAccessible(true);
                // Runs the task off the main thread and joins it, the way the timer would after an
                // hour.
                Thread timer = new Thread((TimerTask) constructor.newInstance(main));
                timer.start();
                timer.join();
                // Lets the looper run what the task posted, such as the alert.
                run(1);
                return;
            }
        }
    }

    /**
     * Depth first, parent before children; visibility is not checked.
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The same yyyy.MM.dd form the app uses for day keys and date texts.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    /** The columns of the history screen's chart. */
    private static float[] chart(Activity history) {
        // The history chart keeps its columns in a private float array, datas.
        return ReflectionHelpers.getField(history.findViewById(R.id.akt_histroy_column_view), "datas");
    }

    /** Taps the day in the calendar dialog on screen, paging to its month first. */
    private void pickDay(Calendar day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MaterialCalendarView calendar = find(dialog.getWindow().getDecorView(), MaterialCalendarView.class);
        // Laid out at 700 by 800 so the touch points below fall on a 100 px grid of seven columns.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 800);
        Calendar shown = Calendar.getInstance();
        // Months from the month the calendar opens on, taken as the current one. Negative pages
        // back with the left arrow at (50, 50); positive pages forward at (650, 50).
        int months = (day.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
        for (; months < 0; months++) {
            touch(calendar, 50, 50);
        }
        for (; months > 0; months--) {
            touch(calendar, 650, 50);
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Worked: a month starting on Wednesday with Sunday first gives an offset of (4 - 1 + 7) %
        // 7 = 3, and day 10 gives cell 12.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Cell 12 is column 5 and week row 1, touched at (550, 350). Day rows start at y 200,
        // below two rows of header.
        touch(calendar, (cell % 7) * 100 + 50, (cell / 7 + 2) * 100 + 50);
        run(1);
    }

    /**
     * Down at 0 ms and up at 10 ms at the same point, read as a tap rather than a drag.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * type.cast lets null through when no view matches.
     */
    private static <T> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The first view of the tree, depth first, that matches; null if none. */
    private static View first(View view, Predicate<View> match) {
        // The root itself is tested first, then children in index order.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last share sheet opened; its picture is a screenshot file of this app. */
    private String sharedText() {
        // The share must be the last outside intent: a chooser wrapping a PNG send with a stream
        // and the text returned.
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The screen's screenshot is there while the share sheet is up and gone once back. */
    private void assertSharedScreenshotIsDeletedOnReturn() {
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Exactly one file, so each earlier screenshot must already be deleted.
        assertEquals(1, pictures.listFiles().length);
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
        // Cycling the front screen plays the return from the share sheet; the screen deletes its
        // screenshot on that return.
        front.pause().stop().restart().resume();
        assertEquals(0, pictures.listFiles().length);
    }

    /**
     * Read fresh from the database each call, so it reflects what the app saved.
     */
    private UserDto user() {
        return new UserManager(app).getUser();
    }

    /** Opens the start page from the launcher and runs until its next screen is up. */
    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartPageActivity.class);
        // setup creates, starts and resumes the start page, and its controller becomes the bottom
        // of the stack.
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class, launcher).setup();
        stack.add(start);
        // 2.5 s of real time pass in 50 ms sleeps before the looper runs, so anything the start
        // page timed by the wall clock is due by then.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            sleep(50);
        }
        // The looper then delivers what was posted, and settle opens the next screen.
        run(1);
    }

    /** Opens the app from the launcher; the band accepts the connection and main comes up. */
    private Activity connectedMain(Band band) {
        launch();
        band.accept();
        // Two seconds for the connection and the switch to main.
        run(2);
        return top();
    }

    /**
     * Throws if no screen was launched.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the seconds pass on the main thread's clock, opening each screen started and closing
     * each one finished, with its result to the screen below.
     */
    private void run(double seconds) {
        // The step count is seconds times 10, rounded up. Worked: run(1) is 10 steps and run(0.15)
        // is 2. After each step settle moves the stack.
        for (int step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /**
     * Loops until nothing new is started and the front screen is not finishing, so chains such as
     * a screen that opens another and finishes are handled in one call.
     */
    private void settle() {
        while (true) {
            // Started activities come first, so a screen that starts another and finishes is
            // stacked before it is closed.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else if (!stack.isEmpty() && top().isFinishing()) {
                close();
            } else {
                return;
            }
            // Runs what the open or close posted before checking again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // Implicit intents and intents for other packages are recorded, not run.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Pause below, set up the new screen, then stop below, the order Android uses between two
        // screens.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    private void close() {
        // The finished screen leaves the stack and is destroyed before the one below gets its
        // result.
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Activity finished = done.get();
        done.pause().stop().destroy();
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        try {
            // The result code and data are what the finished screen set, delivered with the intent
            // it was started with.
            shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without asking for a result
        }
        // The screen below goes through restart and resume as it does on Android.
        below.restart().resume();
    }

    /** The texts of the list's rows on screen. */
    private static List<String> rowTexts(Activity activity, int id) {
        ListView list = findList(activity.getWindow().getDecorView());
        // Every adapter row must be a laid-out child, so child index equals row position.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Paced like tap, then one second of looper time.
     */
    private void clickRow(Activity activity, int position) {
        ListView list = findList(activity.getWindow().getDecorView());
        sleep(350);
        // Passes the row view, its position, and the position as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        run(1);
    }

    /**
     * The first ListView in the window, depth first.
     */
    private static ListView findList(View view) {
        return find(view, ListView.class);
    }

    /**
     * Taps the view and runs a second. xUtils drops a click that follows the last one within
     * 300 ms of real time, as a double tap, so a person's pace is kept.
     */
    private void tap(Activity activity, int id) {
        // Fails if the view has no click listener, since performClick then returns false.
        sleep(350);
        assertTrue(activity.findViewById(id).performClick());
        run(1);
    }

    /**
     * The adapter from the BluetoothManager service; setUp enables it through its shadow.
     */
    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    // ---------------------------------------------------------------------------------------------
    // The band

    /**
     * A band of the M1 / P3 / C1 family: its custom service 0x1814 and the battery service, as the
     * app finds them once connected. It records what the app writes and reads.
     */
    private class Band {
        /**
         * Name and address are fixed per band. The scan matches the name, and the address is given
         * back on accept.
         */
        final String name;
        final String address;
        /**
         * The custom service uses the RUNNING_SPEED_CADENCE UUID and the battery service holds the
         * battery level.
         */
        final BluetoothGattService custom = new BluetoothGattService(uuid(GattAttributes.RUNNING_SPEED_CADENCE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattService battery = new BluetoothGattService(uuid(GattAttributes.BATTERY_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        /** The app's connection to the band. */
        BluetoothGatt gatt;
        /**
         * The app's own callback, captured on connect. The wrapper and notify send everything on
         * to it.
         */
        BluetoothGattCallback app;
        /** "write <characteristic> <hex>", "read <characteristic>", "notify <characteristic> on|off". */
        final List<String> log = new ArrayList<>();
        /**
         * The shadow device of this address, found through the adapter.
         */
        private final BluetoothDevice device;

        /**
         * Adds seven characteristics to the custom service and battery level to the battery
         * service. It then names the device and sets the interceptor that runs when the app
         * connects to it.
         */
        Band(String name, String address) {
            this.name = name;
            this.address = address;
            for (String c : new String[]{GattAttributes.TIME_SYNC, GattAttributes.USER_DATA, GattAttributes.RSC_MEASURE_MENT,
                    GattAttributes.FIND_PHONE, GattAttributes.CLOCK_ALARM_SETTING, GattAttributes.CALL_IN,
                    GattAttributes.MESSAGE_IN}) {
                custom.addCharacteristic(characteristic(c));
            }
            battery.addCharacteristic(characteristic(GattAttributes.BATTERY_LEVEL));
            device = adapter().getRemoteDevice(address);
            shadowOf(device).setName(name);
            // The interceptor is set here, so the Band must be built before launch for it to catch
            // the app's connect.
            shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        }

        /**
         * Its shadow shows which gatts the app opened, as the bind test checks.
         */
        ShadowBluetoothDevice device() {
            return shadowOf(device);
        }

        private BluetoothGattCharacteristic characteristic(String id) {
            BluetoothGattCharacteristic c = AppRunner.characteristic(uuid(id));
            // A one-byte zero, so reads before setValue still return a value.
            c.setValue(new byte[]{0});
            return c;
        }

        BluetoothGattCharacteristic find(String id) {
            BluetoothGattCharacteristic c = custom.getCharacteristic(uuid(id));
            // Custom first, then battery; null when neither holds the id.
            return c != null ? c : battery.getCharacteristic(uuid(id));
        }

        /** The band advertises itself; the next scan of the app finds it. */
        void advertise() {
            // A scan result at -50 dBm with no scan record.
            shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        }

        private void onConnect(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            // Both services are returned to discoverServices. Only the custom characteristics
            // allow notifications; battery level does not.
            shadow.addDiscoverableService(custom);
            shadow.addDiscoverableService(battery);
            for (BluetoothGattCharacteristic c : custom.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
            // Keeps the app's callback and sets the logging wrapper in its place.
            app = shadow.getGattCallback();
            // The wrapper forwards five callbacks. Characteristic changes skip it, because notify
            // calls the app directly.
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // Logged with the value after the write, as four-digit id and hex.
                    log.add("write " + name(c) + " " + hex(c.getValue()));
                    app.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    log.add("read " + name(c));
                    app.onCharacteristicRead(g, c, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    // Only ENABLE_NOTIFICATION_VALUE counts as on; any other value, indication
                    // included, is logged as off.
                    log.add("notify " + name(d.getCharacteristic())
                            + (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ? " on" : " off"));
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                    app.onReadRemoteRssi(g, rssi, status);
                }
            });
        }

        /** The band accepts the connection the app asked for. */
        void accept() {
            // Needs gatt, which only the app's connect sets; calling it before the app connected
            // throws.
            shadowOf(gatt).notifyConnection(address);
        }

        /** The band notifies a characteristic the app listens to. */
        void notify(String id, byte[] value) {
            BluetoothGattCharacteristic c = find(id);
            // Set on the characteristic as well, for code that reads getValue rather than the
            // passed value.
            c.setValue(value);
            // The three-argument callback is sent to the app directly, not through the wrapper, so
            // notifications are not logged.
            app.onCharacteristicChanged(gatt, c, value);
        }

        /** The reads of the app, oldest first. */
        List<String> reads() {
            List<String> reads = new ArrayList<>();
            for (String entry : log) {
                if (entry.startsWith("read ")) {
                    reads.add(entry);
                }
            }
            return reads;
        }

        /** The values the app wrote to the characteristic, oldest first, as hex. */
        List<String> written(String id) {
            List<String> values = new ArrayList<>();
            // Matched by the four-digit id, so two characteristics with the same short id would
            // share entries.
            String prefix = "write " + name(find(id)) + " ";
            for (String entry : log) {
                if (entry.startsWith(prefix)) {
                    values.add(entry.substring(prefix.length()));
                }
            }
            return values;
        }

        private String name(BluetoothGattCharacteristic c) {
            // Characters 4 to 8 of the UUID string: "00002a53-0000-1000-8000-00805f9b34fb" gives
            // "2a53".
            return c.getUuid().toString().substring(4, 8);
        }
    }

    /**
     * Throws IllegalArgumentException on a malformed id.
     */
    private static UUID uuid(String id) {
        return UUID.fromString(id);
    }

    private static String hex(byte[] value) {
        StringBuilder builder = new StringBuilder();
        for (byte b : value) {
            // Masking with 0xFF keeps bytes two digits: -1 gives "ff", not "ffffffff".
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
