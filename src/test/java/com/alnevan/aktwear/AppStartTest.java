package com.alnevan.aktwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.DeviceInfoDaoImp;
import com.alnevan.aktwear.db.dao.MeasureDataDaoImp;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.guide.GuideActivity;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import aktserver.AktServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AktServer server;
    private MApp app;

    @Before
    public void setUp() throws Exception {
        server = AktServer.start(0);
        app = (MApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void storeUser() {
        UserInfo user = new UserInfo("13800000000", "secret");
        user.setRegID("R1");
        new UserInfoDaoImp(app).insert(user);
        app.sp.edit().putString("current_user", "R1").putBoolean("is_login", true).commit();
    }

    @Test
    public void processStartBindsServicesLoadsThirtyDaysAndAppliesTheLanguage() throws Exception {
        storeUser();
        long threeDaysAgo = DateUtil.getToadyStartTime() - 3L * MApp.A_DAY;
        new MeasureDataDaoImp(app).insert(new MeaSureData("R1", threeDaysAgo));
        app.sp.edit().putString(Const.LANGUAGE, "zh").commit();
        final CountDownLatch loaded = new CountDownLatch(1);
        app.setInitialComplete(new MApp.OnDataInitialComplete() {
            @Override
            public void initialDone() {
                loaded.countDown();
            }
        });

        AppRunner.restart(server.getUrl());

        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(server.getUrl(), Const.url);
        assertNotNull(app.getsBle());
        assertNotNull(app.getBle());
        List<MeaSureData> days = app.getMeaSureDataList();
        assertEquals(2, days.size());
        assertEquals(threeDaysAgo, days.get(0).getlDate());
        assertEquals(DateUtil.getToadyStartTime(), days.get(1).getlDate());
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void firstRunGoesThroughTheGuideToLogin() {
        Activity guide = AppRunner.launch(splash(), 3);
        assertTrue(guide instanceof GuideActivity);

        guide.findViewById(R.id.guide_enter).performClick();
        Activity login = AppRunner.follow(guide, 1);

        assertTrue(login instanceof LoginActivity);
        assertFalse(app.sp.getBoolean(Const.IS_FIRST_LOGIN, true));
    }

    @Test
    public void storedUserOpensMainWithItsFourTabs() {
        storeUser();
        DeviceInfo device = new DeviceInfo("M1", "M1 watch", "now");
        device.setMacAddress("00:11:22:33:44:55");
        new DeviceInfoDaoImp(app).insert(device);
        app.sp.edit().putString("device_address", "00:11:22:33:44:55").commit();
        AppRunner.restart(server.getUrl());

        Activity main = AppRunner.launch(splash(), 3);

        assertTrue(main instanceof MainActivity);
        List<String> texts = AppRunner.visibleTexts(main);
        for (int tab : new int[]{R.string.tab_home, R.string.tab_advice, R.string.tab_ranking, R.string.tab_setting}) {
            assertTrue(texts.contains(app.getString(tab)));
        }
    }

    private Intent splash() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, AppRunner.launchers().get(0)));
    }
}
