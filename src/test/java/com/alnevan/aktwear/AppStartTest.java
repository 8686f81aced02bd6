/*
 * Tests what an app process start does with the state already stored, against the server each test
 * gets from MainAppTest. storeUser (and storeWatch in MainAppTest) write the user, the watch and
 * the login flags into the database and shared preferences first. AppRunner.restart then writes
 * the server address setting, runs MApp.onCreate again and idles the main looper, so the new
 * process starts on that state. The tests then check the services, the loaded measurement rows and
 * the language, or drive the launcher and check which screen it reaches.
 */
package com.alnevan.aktwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.MeasureDataDaoImp;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.guide.GuideActivity;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends MainAppTest {
    /**
     * Stores user R1 and marks it as current and logged in, the state a past login would leave.
     * The "current_user" value must equal the row's RegID, and the measurement rows below are
     * filed under the same R1.
     */
    private void storeUser() {
        UserInfo user = new UserInfo("13800000000", "secret");
        user.setRegID("R1");
        new UserInfoDaoImp(app).insert(user);
        app.sp.edit().putString("current_user", "R1").putBoolean("is_login", true).commit();
    }

    @Test
    public void processStartBindsServicesLoadsThirtyDaysAndAppliesTheLanguage() throws Exception {
        storeUser();
        // Midnight today minus three times MApp.A_DAY, so the row falls on a whole day inside the
        // thirty days the test name speaks of.
        long threeDaysAgo = DateUtil.getToadyStartTime() - 3L * MApp.A_DAY;
        new MeasureDataDaoImp(app).insert(new MeaSureData("R1", threeDaysAgo));
        app.sp.edit().putString(Const.LANGUAGE, "zh").commit();
        // The latch lets the test thread block until MApp reports that its data load is done,
        // which need not happen during restart's idle.
        final CountDownLatch loaded = new CountDownLatch(1);
        // Set before restart so the load that the rerun onCreate starts finds the listener.
        app.setInitialComplete(new MApp.OnDataInitialComplete() {
            @Override
            public void initialDone() {
                loaded.countDown();
            }
        });

        AppRunner.restart(server.getUrl());

        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // Const.url must now hold the address restart wrote into the setting.
        assertEquals(server.getUrl(), Const.url);
        assertNotNull(app.getsBle());
        assertNotNull(app.getBle());
        List<MeaSureData> days = app.getMeaSureDataList();
        // Two rows are expected: the inserted one and one for today, which the test never
        // inserted, oldest first.
        assertEquals(2, days.size());
        assertEquals(threeDaysAgo, days.get(0).getlDate());
        assertEquals(DateUtil.getToadyStartTime(), days.get(1).getlDate());
        // The "zh" value stored before restart must reach the resources' locale.
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void firstRunGoesThroughTheGuideToLogin() {
        // Nothing is stored, so after three seconds of delays the launcher has led to the guide.
        Activity guide = AppRunner.launch(launcher(), 3);
        assertTrue(guide instanceof GuideActivity);

        guide.findViewById(R.id.guide_enter).performClick();
        Activity login = AppRunner.follow(guide, 1);

        assertTrue(login instanceof LoginActivity);
        // getBoolean defaults to true, so this passes only if the guide wrote the flag as false.
        assertFalse(app.sp.getBoolean(Const.IS_FIRST_LOGIN, true));
    }

    @Test
    public void storedUserOpensMainWithItsFourTabs() {
        storeUser();
        storeWatch();
        // The restart comes after storing, so the process starts with both the user and the watch
        // known.
        AppRunner.restart(server.getUrl());

        Activity main = AppRunner.launch(launcher(), 3);

        assertTrue(main instanceof MainActivity);
        List<String> texts = AppRunner.visibleTexts(main);
        // Each of the four tab labels must be among the texts on screen.
        for (int tab : new int[]{R.string.tab_home, R.string.tab_advice, R.string.tab_ranking, R.string.tab_setting}) {
            assertTrue(texts.contains(app.getString(tab)));
        }
    }
}
