/*
 * Robolectric tests that check the app's local storage DAOs by writing records through one call
 * and reading them back through others. They cover user and alarm rows, measurement records with
 * daily lookups, week, month and year aggregates and an upload flag, and diagnosis advice, step
 * targets and device entries. Every DAO is built from the same simulated application context. All
 * records use the regID "R1", and an unknown id is used to check the empty cases.
 */
package com.alnevan.aktwear.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnevan.aktwear.db.dao.AlarmInfoDaoImp;
import com.alnevan.aktwear.db.dao.DeviceInfoDaoImp;
import com.alnevan.aktwear.db.dao.DiagnoseAdviceDaoImp;
import com.alnevan.aktwear.db.dao.MeasureDataDaoImp;
import com.alnevan.aktwear.db.dao.TargetInfoDaoImp;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.TargetInfo;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to place records on earlier days
     * relative to today's start.
     */
    private static final long DAY = 86400000L;
    /**
     * Robolectric's simulated application, handed to every DAO constructor so they all share one
     * storage context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userWithFourAlarmsIsStoredReadBackAndUpdated() {
        UserInfoDaoImp userDao = new UserInfoDaoImp(context);
        AlarmInfoDaoImp alarmDao = new AlarmInfoDaoImp(context);
        UserInfo user = new UserInfo("13800000000", "secret");
        user.setRegID("R1");
        user.setNickName("Ann");
        user.setUserType("1");
        user.setUserLevel("2");
        userDao.insert(user);
        List<Alarm> alarms = new ArrayList<Alarm>();
        // Builds alarms numbered "1" to "4" for the same regID, so getAlarms("R1") is expected to
        // return exactly four.
        for (int i = 1; i <= 4; i++) {
            alarms.add(new Alarm("R1", String.valueOf(i)));
        }
        alarmDao.insertAlarms(alarms);

        UserInfo read = userDao.getUser("R1");
        assertEquals("Ann", read.getNickName());
        assertEquals("1", read.getUserType());
        assertEquals("2", read.getUserLevel());
        // Expects the id set on the user object after insert to match the local id looked up by
        // regID.
        assertEquals(user.getId(), userDao.getLocalUserID("R1"));
        assertEquals(4, alarmDao.getAlarms("R1").size());

        read.setNickName("Bea");
        userDao.update(read);
        assertEquals("Bea", userDao.getUser("R1").getNickName());
        // A new Alarm with the same regID and number "2" picks out the stored row to change, and
        // the count below must stay at four.
        Alarm second = new Alarm("R1", "2");
        second.setHour("6");
        second.setStatus("false");
        alarmDao.updateAlarms(Arrays.asList(second), "R1");
        List<Alarm> after = alarmDao.getAlarms("R1");
        assertEquals(4, after.size());
        Alarm stored = null;
        for (Alarm a : after) {
            // Keeps the last alarm numbered "2". If none matches, stored stays null and the next
            // assertion throws, failing the test.
            stored = "2".equals(a.getNumber()) ? a : stored;
        }
        assertEquals("6", stored.getHour());
        assertEquals("false", stored.getStatus());
    }

    @Test
    public void measurementsAreReadByDayAndSummedByWeekMonthAndYear() {
        MeasureDataDaoImp dao = new MeasureDataDaoImp(context);
        // Today's record sits at the day's start time and yesterday's sits exactly one DAY
        // earlier.
        long today = DateUtil.getToadyStartTime();
        MeaSureData data = new MeaSureData("R1", today);
        data.setSteps(1200);
        data.setIsUpload(false);
        dao.insert(data);
        MeaSureData yesterday = new MeaSureData("R1", today - DAY);
        yesterday.setSteps(800);
        yesterday.setIsUpload(true);
        dao.insert(yesterday);

        MeaSureData read = dao.getDailyData("R1", String.valueOf(today));
        assertEquals(1200, read.getSteps());
        // Only today's record was inserted with the upload flag false, so one pending row is
        // expected.
        assertEquals(1, dao.getData("R1", false).size());
        // Nothing was stored two days back, so the day total is expected to be 0.
        assertEquals(0, dao.getOneDayData("steps", "R1", today - 2 * DAY));
        assertEquals("1200", dao.getOneDayDetail("steps", "R1", today));

        // The week array holds getDayOfWeek(today) entries ending at today. For example, a value
        // of 3 gives three slots with 1200 in the last.
        int[] week = dao.findWeekData("steps", "R1", today);
        assertEquals(DateUtil.getDayOfWeek(today), week.length);
        assertEquals(1200, week[week.length - 1]);
        int[] month = dao.findMonthData("steps", "R1", today);
        assertEquals(DateUtil.getDayOfMonth(today), month.length);
        assertEquals(1200, month[month.length - 1]);
        // The year array has getMonthOfYear(today) + 1 entries. Its sum of 2000 is 1200 from today
        // plus 800 from yesterday.
        int[] year = dao.findYearData("steps", "R1", today);
        assertEquals(DateUtil.getMonthOfYear(today) + 1, year.length);
        int sum = 0;
        for (int v : year) {
            sum += v;
        }
        assertEquals(2000, sum);
        // An unknown user still gets an array, with a zero first entry.
        assertEquals(0, dao.findWeekData("steps", "nobody", today)[0]);

        // Marking the record uploaded should drop it from the pending (false) list.
        dao.setIsDataUploaded(read, true);
        assertTrue(dao.getData("R1", false).isEmpty());
    }

    @Test
    public void adviceIsListedAndDeletedAndTargetAndDeviceAreUpdated() {
        DiagnoseAdviceDaoImp adviceDao = new DiagnoseAdviceDaoImp(context);
        DiagnoseAdvice advice = new DiagnoseAdvice();
        advice.setUserId("R1");
        advice.setType("heart");
        advice.setTitle("Heart rate");
        advice.setGeneral("high");
        adviceDao.insert(advice);
        List<DiagnoseAdvice> list = adviceDao.find();
        assertEquals(1, list.size());
        assertEquals("heart", list.get(0).getType());
        assertEquals("Heart rate", list.get(0).getTitle());
        // Deletes by the id that the stored row reports, after which find() must be empty.
        adviceDao.delete(list.get(0).getAdviceID());
        assertTrue(adviceDao.find().isEmpty());

        TargetInfoDaoImp targetDao = new TargetInfoDaoImp(context);
        // Before any update, the target for "R1" is expected to report 8000 steps. setStep takes a
        // string, while getStep returns a number.
        assertEquals(8000, targetDao.getTargetInfo("R1").getStep());
        TargetInfo target = new TargetInfo("R1");
        target.setStep("10000");
        targetDao.updateTarget(target);
        assertEquals(10000, targetDao.getTargetInfo("R1").getStep());
        // The update must leave a single target row rather than add one.
        assertEquals(1, targetDao.find().size());

        DeviceInfoDaoImp deviceDao = new DeviceInfoDaoImp(context);
        DeviceInfo device = new DeviceInfo("M1", "AW_RSC", "now");
        device.setMacAddress("00:11:22:33:44:55");
        deviceDao.insert(device);
        // The rename is keyed by MAC address. An address that was never stored yields null.
        deviceDao.updateDeviceName("Watch", "00:11:22:33:44:55");
        assertEquals("Watch", deviceDao.getDeviceInfoByAddress("00:11:22:33:44:55").getDeviceName());
        assertNull(deviceDao.getDeviceInfoByAddress("66:77:88:99:AA:BB"));
    }
}
