/*
 * Exercises the app's local database access objects against a live Android context. Each public
 * test method builds one DAO from getContext(), reads or writes rows, and prints the results to
 * standard output instead of asserting on them. Several methods rely on rows that already exist,
 * such as user IDs "76" and "-2" or a fixed device address. testMeasureDataDao and
 * testHealthAdvice seed rows that the read methods can then return.
 */
package com.alnevan.aktwear.db.dao;

import android.test.AndroidTestCase;

import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.db.vo.Friend;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.TargetInfo;
import com.alnevan.aktwear.util.DateUtil;

import java.text.ParseException;
import java.util.List;

public class Test extends AndroidTestCase {
    private void test() {
        System.out.println("hello");
        UserInfoDaoImp dao = new UserInfoDaoImp(getContext());
        int ret = dao.getLocalUserID("41");
        System.out.println(ret);
    }

    public void testAlarmDao() throws InterruptedException {
        AlarmInfoDao dao = new AlarmInfoDaoImp(getContext());
        List<Alarm> alarms;
        // Prints each alarm's toString; an empty table prints nothing and still passes.
        alarms = dao.find();
        for (int i = 0; i < alarms.size(); i++) {
            System.out.println(alarms.get(i).toString());
        }
    }

    public void testFriends() {
        List<Friend> friends;
        FriendsDaoImp dao = new FriendsDaoImp(getContext());
        friends = dao.getFriends("1");
        for (Friend f : friends) {
            f.toString();
        }
    }

    public void testDeviceDao() {
        DeviceInfoDaoImp dao = new DeviceInfoDaoImp(getContext());
        // The device is fetched before the rename, then find() lists every stored device so the
        // new name "xxoo" can be checked in the output.
        DeviceInfo d = dao.getDeviceInfoByAddress("E7:DF:76:44:B6:BF");
        dao.updateDeviceName("xxoo", "E7:DF:76:44:B6:BF");
        List<DeviceInfo> deviceInfos = dao.find();

        for (DeviceInfo e : deviceInfos) {
            System.out.println(e.toString());
        }
    }

    public void testTargetInfo() throws InterruptedException {
        TargetInfoDaoImp dao = new TargetInfoDaoImp(getContext());
        // Requires a target row for ID "-2"; if getTargetInfo returns null, the toString call
        // below throws.
        TargetInfo targetInfo = dao.getTargetInfo("-2");
        System.out.println(targetInfo.toString());
    }


    public void testMeasureDataMethod_getData(){
        MeasureDataDao dao = new MeasureDataDaoImp(getContext());
        // Passing false asks for user 76's records in the not-uploaded state; only the count is
        // printed.
        List<MeaSureData> data = dao.getData("76", false);
        System.out.println(data.size());
    }

    public void testMeasureMethod_setDataUploaded() {
        MeasureDataDao dao = new MeasureDataDaoImp((getContext()));
        // Loads user 76's uploaded records and marks the first one as not uploaded again; get(0)
        // throws IndexOutOfBoundsException when that list is empty.
        List<MeaSureData> data = dao.getData("76", true);
        dao.setIsDataUploaded(data.get(0), false);

    }

    public void testMeasureDataDao() throws ParseException {
        MeasureDataDao dao = new MeasureDataDaoImp(getContext());
        // Seeds 30 daily records for user 75, counting back from today's start. Day i gets i*1000
        // steps, distance and calories, so today gets 0 and 29 days ago gets 29000.
        long today = DateUtil.getToadyStartTime();
        for(int i=0; i< 30; i++){
            // The L suffixes force long arithmetic: 29 days is 2,505,600,000 ms, which would
            // overflow an int.
            long date = today - i*24L*60L*60L*1000L;
            MeaSureData data = new MeaSureData();
            data.setUserID("75");
            data.setlDate((date));
            data.setStepTarget(8000);
            data.setDistanceTarget(4000);
            data.setCalorieTarget(400);
            data.setSteps(i * 1000);
            data.setDistance(i * 1000);
            data.setCalorie(i * 1000);
            data.setWakeTime(960);
            data.setDeepSleepTime(180);
            data.setLightSleepTime(300);
            dao.insert(data);
        }
    }

    public void testHealthAdvice() {
        String hrl = new String("您的心率低于正常水平，如长期处于低水平，可能是身体健康状况出现异常，请及时与专业人士联系，以确保您的健康。(本信息仅作提示与参考，不能作为就医依据，请慎重)");
        String hrh = new String("您的心率高于正常水平，如长期处于高水平，可能是身体健康状况出现异常，请及时与专业人士联系，以确保您的健康。(本信息仅作提示与参考，不能作为就医依据，请慎重))");
        String bol = "您的血氧饱和度低于正常水平，如长期处于低水平，可能是身体健康状况出现异常，请及时与专业人士联系，以确保您的健康。(本信息仅作提示与参考，不能作为就医依据，请慎重)";
        String sportl = "您的运动距离低于医学运动距离标准，为了更健康的你，加油哦！！。(本信息仅作提示与参考，不能作为就医依据，请慎重)";
        // Inserts four advice rows that share one timestamp and differ in measured value, level
        // ("3", "2", "2", "1"), title and message text.
        DiagnoseAdviceDaoImp dao = new DiagnoseAdviceDaoImp(getContext());
        dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "5000m", "3", "运动距离未达标", sportl));
        dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "60bmp", "2", "心率值偏低", hrl));
        dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "80bmp", "2", "心率值偏高", hrh));
        dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "89%", "1", "血氧值偏低", bol));
    }
}
