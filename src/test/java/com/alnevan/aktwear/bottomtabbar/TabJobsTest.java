package com.alnevan.aktwear.bottomtabbar;

import static com.alnevan.aktwear.AppRunner.click;
import static com.alnevan.aktwear.AppRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnevan.aktwear.AppRunner;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.MainAppTest;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.ui.PullToRefreshListView;
import com.alnevan.aktwear.ui.SleepCircleView;
import com.alnevan.aktwear.ui.TargetProgressView;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.view.DataDetailActivity;
import com.alnevan.aktwear.view.FriendsListViewActivity;
import com.alnevan.aktwear.view.WatchModelSelectActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xtremeprog.sdk.ble.WatchStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import aktserver.AktServer;
import androidx.test.platform.app.InstrumentationRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The jobs of the main screen's tabs and what they open, run from the launcher with a logged-in
 * user, the server stand-in and, where live data shows, a watch fed through the BLE stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest extends MainAppTest {
    /**
     * The characteristic the watch's sport packets are notified on and read from; connectWatch
     * allows notifications on it and the home pull-down reads its value.
     */
    private static final UUID RSC = uuid("2a53");
    /**
     * A day in milliseconds, used to step stored dates back from today and to count slots back in
     * slots().
     */
    private static final long A_DAY = MApp.A_DAY;

    @Before
    public void setUp() {
        // Lets the first start's service bindings finish before the restart binds again; a bind
        // still queued while the service is created would create a second Service4Ble.
        shadowOf(Looper.getMainLooper()).idle();
        restartPastTheGuide();
    }

    /** The home screen shows the watch's name and picks its picture by it. */
    @Override
    protected String watchName() {
        return "M1";
    }

    /**
     * Tabs 2, 3, 4 then 1 must move the pager to pages 1, 2, 3 and 0 and check that tab; the
     * friends screen, opened from the ranking tab, returns on Back to a main screen that again
     * shows page 2 with tab 3 checked.
     */
    @Test
    public void tabsSwitchThePagerAStoredPageOpensOnItsTabAndBackTwiceExits() throws Exception {
        Activity main = loggedInMain("13900000001", "secret1", "Ann");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.mTab_bar);
        int[] tabs = {R.id.tab_item_2, R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_1};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(tabs[i], bar.getCheckedRadioButtonId());
        }

        Activity friends = friendsScreen(main);
        press(friends, KeyEvent.KEYCODE_BACK);
        Activity back = AppRunner.follow(friends, 1);
        assertTrue(back instanceof MainActivity);
        assertEquals(2, ((ViewPager) back.findViewById(R.id.vPager)).getCurrentItem());
        assertEquals(R.id.tab_item_3, ((RadioGroup) back.findViewById(R.id.mTab_bar)).getCheckedRadioButtonId());

        // The volume key goes through first; the Back that follows only shows the exit hint toast,
        // and only the second Back finishes the screen.
        press(back, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(back, KeyEvent.KEYCODE_BACK);
        assertFalse(back.isFinishing());
        assertEquals(back.getString(R.string.touch_again_exit), ShadowToast.getTextOfLatestToast());
        press(back, KeyEvent.KEYCODE_BACK);
        assertTrue(back.isFinishing());
    }

    /**
     * A user registered without a bound watch is taken from login to the watch model choice
     * instead of the main screen.
     */
    @Test
    public void withNoBoundWatchMainSendsTheUserToModelSelection() throws Exception {
        registerOnServer("13900000002", "secret2", "Bob");
        Activity login = login();
        typeLogin(login, "13900000002", "secret2");
        Activity next = AppRunner.follow(login, 1);
        assertTrue(next instanceof WatchModelSelectActivity);
    }

    @Test
    public void homeShowsTodayAgainstTargetsAndTheWatchKeepsItCurrent() throws Exception {
        String regID = registerOnServer("13900000003", "secret3", "Cai");
        // Posts step, distance and calorie targets of 9000, 5000 and 400 for this user before
        // login; the home rows read the step and distance targets back.
        post("001_011_000", "{\"RegID\":\"" + regID + "\",\"stepTarget\":9000,\"distanceTarget\":5000,\"calorieTarget\":400}");
        Activity main = loggedInMain("13900000003", "secret3", null);
        assertEquals("9000", sport(main, R.id.hl_step, R.id.target));
        assertEquals("0", sport(main, R.id.hl_step, R.id.number));
        assertEquals("M1", text(main, R.id.device_name));
        ImageView icon = (ImageView) main.findViewById(R.id.device_icon);
        assertEquals(R.mipmap.product_list_golden_m1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.connecting), text(main, R.id.connection_status));

        // connectWatch hands over the battery value 80, which the home screen shows as 80%.
        BluetoothGatt gatt = connectWatch(main);
        assertEquals(main.getString(R.string.connected), text(main, R.id.connection_status));
        assertEquals("80%", text(main, R.id.battery));

        WatchStandIn watch = new WatchStandIn(app.getBle(), MAC);
        // Two packets arrive; the second carries heart rate 72 and blood oxygen 97. Sleep is 150 +
        // 300 minutes = 450 minutes, shown as 7h30min.
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 0, 0));
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 72, 97));
        AppRunner.follow(main, 6);
        assertEquals("3200", sport(main, R.id.hl_step, R.id.number));
        assertEquals("2100", sport(main, R.id.hl_distance, R.id.number));
        assertEquals("5000", sport(main, R.id.hl_distance, R.id.target));
        assertEquals("150", sport(main, R.id.hl_calories, R.id.number));
        assertEquals("7h30min", section(main, R.id.hl_sleep, R.id.sleep, R.id.number));
        assertEquals(main.getString(R.string.sleep_quality_perfect), section(main, R.id.hl_sleep, R.id.sleep, R.id.sleep_rate));
        assertEquals("72" + main.getString(R.string.unit_bmp), section(main, R.id.hl_heart_rate, R.id.bloodAndHeartRate, R.id.number));
        assertEquals("97%", section(main, R.id.hl_blood_oxygen, R.id.bloodAndHeartRate, R.id.number));

        // a pull-down reads what the watch holds now; 3 s after the last packet, it is sport data
        Thread.sleep(3000);
        // Sets the value the next read of the RSC characteristic returns; the pull-down on the
        // scroll view leads to that read, and the rows follow it to 4500 steps and a distance of
        // 3000.
        characteristic(gatt, RSC).setValue(packet(4500, 3000, 210, 150, 300, 0, 0));
        pullDown(main.findViewById(R.id.scrollView));
        AppRunner.waitFor(() -> "4500".equals(sport(main, R.id.hl_step, R.id.number)));
        assertEquals("3000", sport(main, R.id.hl_distance, R.id.number));

        // Tapping the step row opens the detail screen and finishes the home screen, which is why
        // later tests take the main activity again from open() when coming back.
        Activity detail = open(main, main.findViewById(R.id.hl_step));
        assertTrue(detail instanceof DataDetailActivity);
        assertTrue(main.isFinishing());
    }

    /**
     * Two stored days plus today's live packet give the detail pager three pages, oldest first,
     * opened on today's.
     */
    @Test
    public void detailPagesShowEachStoredDayWithItsChartsAndTheCheckButton() throws Exception {
        String regID = registerOnServer("13900000004", "secret4", "Dan");
        long today = DateUtil.getToadyStartTime();
        // Stores days two and one back with 6000 and 8000 steps, 100 minutes deep sleep and 200 or
        // 300 minutes light sleep.
        storeDay(regID, today - 2 * A_DAY, 6000, 100, 200);
        storeDay(regID, today - A_DAY, 8000, 100, 300);
        Activity main = loggedInMain("13900000004", "secret4", null);
        connectWatch(main);
        WatchStandIn watch = new WatchStandIn(app.getBle(), MAC);
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 0, 0));
        AppRunner.follow(main, 1);

        Activity detail = open(main, main.findViewById(R.id.hl_step));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(detail.getString(R.string.today), text(detail, R.id.tv_title));
        View page = page(pager, 2);
        TargetProgressView ring = (TargetProgressView) page.findViewById(R.id.target_view);
        assertEquals("3200", ring.getSecondLineStr());
        // With 3200 steps walked and 4800 left, today's step target on this page comes to 8000,
        // while storeDay gives the stored days 10000.
        assertEquals(detail.getString(R.string.target_remainder) + "4800" + detail.getString(R.string.unit_step), ring.getThirdLineStr());
        assertEquals("2100", ((TextView) page.findViewById(R.id.tv_left_value)).getText().toString());
        CombinedChart chart = (CombinedChart) page.findViewById(R.id.chart);
        long[] days = {today - 2 * A_DAY, today - A_DAY, today};
        float[] steps = {6000, 8000, 3200};
        // Each chart range is compared with slots built from the same three days: week and month
        // put one value per day since the range began, year sums each month.
        assertArrayEquals(week(today, days, steps), chart.getBarData(), 0.01f);
        page.findViewById(R.id.rb_month).performClick();
        assertArrayEquals(month(today, days, steps), chart.getBarData(), 0.01f);
        page.findViewById(R.id.rb_year).performClick();
        assertArrayEquals(year(today, days, steps), chart.getBarData(), 0.01f);

        // Swiping right goes back to yesterday's page, titled with its date and showing its 8000
        // steps.
        swipeRight(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(DateUtil.getSpecifyDateStr(today - A_DAY, "yyyy-MM-dd"), text(detail, R.id.tv_title));
        assertEquals("8000", ((TargetProgressView) page(pager, 1).findViewById(R.id.target_view)).getSecondLineStr());

        main = open(detail, detail.findViewById(R.id.iv_left_icon));
        detail = open(main, main.findViewById(R.id.hl_sleep));
        pager = (ViewPager) detail.findViewById(R.id.vPager);
        page = page(pager, 2);
        SleepCircleView circle = (SleepCircleView) page.findViewById(R.id.target_view);
        // Today's sleep comes from the packet: 150 deep and 300 light minutes, 450 in all, shown
        // as 7h30min; the left value 5h0min is the 300 light minutes and the right 2h30min the 150
        // deep ones.
        assertEquals("7h30min", circle.getSecondLineStr());
        assertEquals(detail.getString(R.string.sleep_quality) + ":" + detail.getString(R.string.sleep_quality_perfect), circle.getThirdLineStr());
        assertEquals("5h0min", ((TextView) page.findViewById(R.id.tv_left_value)).getText().toString());
        assertEquals("2h30min", ((TextView) page.findViewById(R.id.tv_right_value)).getText().toString());
        float[][] stacks = ((BarChart) page.findViewById(R.id.chart)).getStackedData();
        // Today's bar stacks 2.5 h deep over 5 h light; the stored days' deep parts are 100 min =
        // 1.67 h each, placed in the week's slots, with 0 where no day is stored.
        assertArrayEquals(new float[]{2.5f, 5f}, stacks[stacks.length - 1], 0.01f);
        float[] deep = week(today, days, new float[]{100 / 60f, 100 / 60f, 2.5f});
        for (int i = 0; i < stacks.length; i++) {
            assertEquals(deep[i], stacks[i][0], 0.01f);
        }

        main = open(detail, detail.findViewById(R.id.iv_left_icon));
        detail = open(main, main.findViewById(R.id.hl_heart_rate));
        pager = (ViewPager) detail.findViewById(R.id.vPager);
        page = page(pager, 2);
        // The heart-rate page's button starts a check and switches to stop_checking; two packets
        // with 75 then show 75 bpm on the page.
        TextView button = (TextView) page.findViewById(R.id.update);
        assertEquals(detail.getString(R.string.check_now), button.getText().toString());
        button.performClick();
        AppRunner.follow(detail, 1);
        assertEquals(detail.getString(R.string.stop_checking), button.getText().toString());
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 75, 98));
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 75, 98));
        AppRunner.follow(detail, 6);
        assertEquals("75" + detail.getString(R.string.unit_bmp), ((TextView) page.findViewById(R.id.tv_data)).getText().toString());
        float[] hours = ((CombinedChart) page.findViewById(R.id.chart)).getBarData();
        // The hourly chart is indexed by hour of day, so the bar for the current hour holds the
        // reading.
        assertEquals(75f, hours[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)], 0.01f);
        button.performClick();
        AppRunner.follow(detail, 1);
        assertEquals(detail.getString(R.string.check_now), button.getText().toString());
        // Stopping the check turns the button back to check_now and leaves the service no longer
        // checking.
        assertFalse(app.getsBle().isHrBoChecking());

        // a check runs on as the user goes home: the detail screen ends after the home tab took the
        // readings over, and they still show there
        button.performClick();
        main = open(detail, detail.findViewById(R.id.iv_left_icon));
        // Ends the detail screen by hand, pausing, stopping and destroying it after main is open,
        // so the readings that follow can only show through the home screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(detail);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 80, 96));
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 80, 96));
        AppRunner.follow(main, 6);
        assertEquals("80" + main.getString(R.string.unit_bmp), section(main, R.id.hl_heart_rate, R.id.bloodAndHeartRate, R.id.number));
    }

    /**
     * Both screens are saved into a Bundle and built again from it; the rebuilt home screen keeps
     * the watch name and 0 steps, and the rebuilt heart-rate page's button offers check_now.
     */
    @Test
    public void mainAndADetailPageComeBackFromTheirSavedState() throws Exception {
        Activity main = restore(loggedInMain("13900000018", "secret18", "Ria"));
        assertEquals("M1", text(main, R.id.device_name));
        assertEquals("0", sport(main, R.id.hl_step, R.id.number));

        Activity detail = restore(open(main, main.findViewById(R.id.hl_heart_rate)));
        View page = page((ViewPager) detail.findViewById(R.id.vPager), 0);
        assertEquals(detail.getString(R.string.check_now), ((TextView) page.findViewById(R.id.update)).getText().toString());
    }

    /**
     * Heart rate 45 and blood oxygen 90 from the watch lead the advice tab (tab 2, page 1) to list
     * two pieces of advice from the server, heart rate first.
     */
    @Test
    public void adviceFromTheServerListsOpensAndIsDeletedAfterConfirming() throws Exception {
        Activity main = loggedInMain("13900000005", "secret5", "Eve");
        connectWatch(main);
        WatchStandIn watch = new WatchStandIn(app.getBle(), MAC);
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 45, 90));
        watch.notifyValue(RSC, packet(3200, 2100, 150, 150, 300, 45, 90));
        AppRunner.follow(main, 6);
        click(main, R.id.tab_item_2);
        final ListView advice = list(main, HealthAdviceFragment.class);
        AppRunner.waitFor(() -> rows(advice).size() == 2);
        assertTrue(rows(advice).get(0).contains("Heart rate 45 bpm is below normal"));
        assertTrue(rows(advice).get(1).contains("Blood oxygen 90% is below normal"));

        // Tapping the first advice opens its detail, which finishes the home screen and shows the
        // 45 bpm reading; its back icon returns to the advice page.
        advice.performItemClick(advice.getChildAt(0), 0, 0);
        Activity detail = AppRunner.follow(main, 1);
        assertTrue(detail instanceof HealthAdviceActivity);
        assertTrue(main.isFinishing());
        assertEquals("45" + detail.getString(R.string.unit_bmp), text(detail, R.id.tv_result));
        assertTrue(text(detail, R.id.tv_advice).startsWith("Sit down"));
        main = open(detail, detail.findViewById(R.id.iv_left_icon));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());

        final ListView list = list(main, HealthAdviceFragment.class);
        // A long press asks for confirmation; the negative button keeps both rows, the positive
        // one removes the heart-rate advice from the list and leaves one entry in the service's
        // diagnose table.
        longPress(list, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.are_u_sure_to_delete_this_item), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.follow(main, 1);
        assertEquals(2, rows(list).size());
        longPress(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("Blood oxygen 90% is below normal"));
        assertEquals(1, app.getsBle().diagnoseDao.find().size());
    }

    /**
     * Fay and three friends walked different steps today and yesterday; the ranking sorts them,
     * gives medal backgrounds to the first three rows only, shows the fourth rank as a number and
     * the user's own rank with general_rate.
     */
    @Test
    public void rankingShowsTheDaysStepsWithMedalsAndStepsBackButNotPastToday() throws Exception {
        String me = registerOnServer("13900000006", "secret6", "Fay");
        String today = DateUtil.getSpecifyDateStr(System.currentTimeMillis(), "yyyy-MM-dd");
        String yesterday = DateUtil.getSpecifyDateStr(System.currentTimeMillis() - A_DAY, "yyyy-MM-dd");
        walked(me, today, 5000, yesterday, 8000);
        befriend(me, "13900000006", registerOnServer("13900000007", "secret7", "Gus"), today, 9000, yesterday, 1000);
        befriend(me, "13900000006", registerOnServer("13900000008", "secret8", "Hal"), today, 7000, yesterday, 2000);
        befriend(me, "13900000006", registerOnServer("13900000009", "secret9", "Ida"), today, 3000, yesterday, 3000);
        Activity main = loggedInMain("13900000006", "secret6", null);
        click(main, R.id.tab_item_3);
        View ranking = fragment(main, RankingFragment.class).getView();
        final ListView list = list(main, RankingFragment.class);
        // The list fills when the server answers; the wait ends once four rows are shown with Gus
        // first.
        AppRunner.waitFor(() -> rows(list).size() == 4 && rows(list).get(0).contains("Gus"));
        String self = main.getString(R.string.self);
        assertEquals(today, ((TextView) ranking.findViewById(R.id.tv_date)).getText().toString());
        assertRow(list, 0, "Gus", "9000", R.mipmap.rank1);
        assertRow(list, 1, "Hal", "7000", R.mipmap.rank2);
        assertRow(list, 2, self, "5000", R.mipmap.rank3);
        assertRow(list, 3, "Ida", "3000", 0);
        assertTrue(rows(list).get(3).contains("4"));
        assertTrue(rows(list).get(2).contains(main.getString(R.string.general_rate) + ":3"));

        // before shows yesterday, where the order turns: Fay's 8000 leads and Gus's 1000 is last
        // without a medal.
        ranking.findViewById(R.id.before).performClick();
        AppRunner.waitFor(() -> rows(list).size() == 4 && rows(list).get(0).contains(self));
        assertEquals(yesterday, ((TextView) ranking.findViewById(R.id.tv_date)).getText().toString());
        assertRow(list, 0, self, "8000", R.mipmap.rank1);
        assertRow(list, 3, "Gus", "1000", 0);

        // next goes back to today; a second next on today leaves the date and order as they are.
        ranking.findViewById(R.id.next).performClick();
        AppRunner.waitFor(() -> rows(list).get(0).contains("Gus"));
        ranking.findViewById(R.id.next).performClick();
        AppRunner.follow(main, 3);
        assertEquals(today, ((TextView) ranking.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(rows(list).get(0).contains("Gus"));

        // The right-hand icon of the ranking opens the friends list.
        Activity friends = open(main, ranking.findViewById(R.id.iv_right_icon));
        assertTrue(friends instanceof FriendsListViewActivity);
    }

    /**
     * Ten users, Una with 9500 and nine friends with 9000 down to 1000, overflow the list; after
     * scrolling one list height down, the first three rows are off screen and no shown row may
     * keep a medal background from a reused row view.
     */
    @Test
    public void aRankingLongerThanTheScreenKeepsTheMedalsOnTheFirstThreeWhenScrolled() throws Exception {
        String me = registerOnServer("13900000020", "secret20", "Una");
        String today = DateUtil.getSpecifyDateStr(System.currentTimeMillis(), "yyyy-MM-dd");
        String yesterday = DateUtil.getSpecifyDateStr(System.currentTimeMillis() - A_DAY, "yyyy-MM-dd");
        walked(me, today, 9500, yesterday, 0);
        for (int i = 0; i < 9; i++) {
            // Friends' phones run 13900000030 to 13900000038, each with a distinct step count so
            // the order is fixed.
            befriend(me, "13900000020", registerOnServer("1390000003" + i, "secret3" + i, "Vic" + i), today, 9000 - 1000 * i, yesterday, 0);
        }
        Activity main = loggedInMain("13900000020", "secret20", null);
        click(main, R.id.tab_item_3);
        final ListView list = list(main, RankingFragment.class);
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
        // Scrolls by the list's own height so rows past the third come into view in reused row
        // views.
        list.scrollListBy(list.getHeight());
        AppRunner.waitFor(() -> true);
        assertTrue(list.getFirstVisiblePosition() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNull(list.getChildAt(i).findViewById(R.id.tv_ranking_number).getBackground());
        }
    }

    /**
     * Kim is a friend already, Lea and Max have invited Jon and Ned is only registered: the list
     * shows Kim by name, Lea and Max with agree and refuse buttons, and, after Jon invites Ned's
     * number, Ned with confirming.
     */
    @Test
    public void friendsAreListedInvitedAnsweredAndDeleted() throws Exception {
        String me = registerOnServer("13900000010", "secret10", "Jon");
        befriend(me, "13900000010", registerOnServer("13900000011", "secret11", "Kim"), null, 0, null, 0);
        String lea = registerOnServer("13900000012", "secret12", "Lea");
        // Lea's request names Jon's phone number, which puts Lea on Jon's list waiting for his
        // answer.
        post("003_000_000", "{\"RegID\":\"" + lea + "\",\"friends\":[{\"MobileNo\":\"13900000010\"}]}");
        String max = registerOnServer("13900000013", "secret13", "Max");
        post("003_000_000", "{\"RegID\":\"" + max + "\",\"friends\":[{\"MobileNo\":\"13900000010\"}]}");
        registerOnServer("13900000014", "secret14", "Ned");
        Activity friends = friendsScreen(loggedInMain("13900000010", "secret10", null));
        final ListView list = ((PullToRefreshListView) friends.findViewById(R.id.pull_update_lv)).getRefreshableView();
        AppRunner.waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Kim"), rows(list).get(0));
        String agree = friends.getString(R.string.friend_agree);
        String refuse = friends.getString(R.string.friend_refuse);
        assertEquals(Arrays.asList("Lea", agree, refuse), rows(list).get(1));
        assertEquals(Arrays.asList("Max", agree, refuse), rows(list).get(2));

        friends.findViewById(R.id.iv_right_icon).performClick();
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) invite.findViewById(R.id.et_num)).setText("13900000014");
        invite.findViewById(R.id.ok).performClick();
        AppRunner.waitFor(() -> rows(list).size() == 4);
        assertEquals(Arrays.asList("Ned", friends.getString(R.string.confirming)), rows(list).get(3));

        // the answer's reply leaves the rows as they are; a pull-down shows the list anew
        list.getChildAt(1).findViewById(R.id.bt_agree).performClick();
        AppRunner.follow(friends, 1);
        pullDown(friends.findViewById(R.id.pull_update_lv));
        AppRunner.waitFor(() -> rows(list).get(1).size() == 1);
        assertEquals(Arrays.asList("Lea"), rows(list).get(1));
        // After agreeing, the server lists Jon in Lea's friends with friendStatus 3, the same
        // status befriend sends.
        assertEquals(3, post("003_003_000", "{\"RegID\":\"" + lea + "\"}").getAsJsonArray("friends")
                .get(0).getAsJsonObject().get("friendStatus").getAsInt());

        list.getChildAt(2).findViewById(R.id.bt_refuse).performClick();
        AppRunner.follow(friends, 1);
        pullDown(friends.findViewById(R.id.pull_update_lv));
        AppRunner.waitFor(() -> rows(list).size() == 3);
        // After refusing, Max's friend list on the server is empty.
        assertEquals(0, post("003_003_000", "{\"RegID\":\"" + max + "\"}").getAsJsonArray("friends").size());

        // Long-pressing Kim and confirming deletes that friend, leaving Lea and Ned.
        longPress(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Lea"), rows(list).get(0));
        assertEquals(Arrays.asList("Ned", friends.getString(R.string.confirming)), rows(list).get(1));

        // with the server gone, a pull-down ends with the header at rest again
        server.stop();
        pullDown(friends.findViewById(R.id.pull_update_lv));
        AppRunner.waitFor(() -> friends.getString(R.string.ptr_pull_down).equals(text(friends, R.id.ptr_hint)));
    }

    /**
     * Through the relay, every friend list the app gets carries an extra user Quin with status 0;
     * the test checks such a row lists by name only and moves up when the row above it leaves.
     */
    @Test
    public void aFriendWhoseStatusHasNoFriendStatusStillLists() throws Exception {
        HttpServer relay = keepingRefusals(server);
        try {
            AppRunner.restart("http://127.0.0.1:" + relay.getAddress().getPort() + AktServer.API);
            String me = registerOnServer("13900000015", "secret15", "Oda");
            befriend(me, "13900000015", registerOnServer("13900000016", "secret16", "Pia"), null, 0, null, 0);
            // Rex invites Oda, so Oda's list reads Pia, then Rex with buttons, then Quin from the
            // relay.
            post("003_000_000", "{\"RegID\":\"" + registerOnServer("13900000017", "secret17", "Rex") + "\",\"friends\":[{\"MobileNo\":\"13900000015\"}]}");
            Activity friends = friendsScreen(loggedInMain("13900000015", "secret15", null));
            final ListView list = ((PullToRefreshListView) friends.findViewById(R.id.pull_update_lv)).getRefreshableView();
            AppRunner.waitFor(() -> rows(list).size() == 3);
            assertEquals(Arrays.asList("Pia"), rows(list).get(0));
            assertEquals(Arrays.asList("Quin"), rows(list).get(2));

            // refused, Rex leaves; Quin's row takes the view that showed Rex's buttons
            list.getChildAt(1).findViewById(R.id.bt_refuse).performClick();
            AppRunner.follow(friends, 1);
            pullDown(friends.findViewById(R.id.pull_update_lv));
            AppRunner.waitFor(() -> rows(list).size() == 2);
            assertEquals(Arrays.asList("Quin"), rows(list).get(1));
        } finally {
            // Stops the relay at once, also when an assertion failed, so its port is freed.
            relay.stop(0);
        }
    }

    // ---- stored days and what the charts should show ----

    private void storeDay(String regID, long day, int steps, int deep, int light) {
        // Inserts the day's row into the app's measure-data table directly, not through the
        // server; every stored day gets a step target of 10000.
        MeaSureData data = new MeaSureData(regID, day);
        data.setSteps(steps);
        data.setDeepSleepTime(deep);
        data.setLightSleepTime(light);
        data.setStepTarget(10000);
        app.measureDataDao.insert(data);
    }

    /** One slot per day from the week's Sunday to today. */
    private static float[] week(long today, long[] days, float[] values) {
        // DAY_OF_WEEK is 1 on Sunday through 7 on Saturday, so on a Wednesday this gives 4 slots.
        return slots(today, Calendar.DAY_OF_WEEK, days, values);
    }

    /** One slot per day from the 1st of the month to today. */
    private static float[] month(long today, long[] days, float[] values) {
        return slots(today, Calendar.DAY_OF_MONTH, days, values);
    }

    /**
     * Makes as many slots as the calendar field's value for today and places each value counting
     * back from the last slot, which is today: on the 5th with DAY_OF_MONTH there are 5 slots and
     * a day 2 days back lands in slot 5 - 1 - 2 = 2. Days before the range get a negative slot and
     * are dropped; a later value for the same slot overwrites an earlier one.
     */
    private static float[] slots(long today, int field, long[] days, float[] values) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        float[] slots = new float[c.get(field)];
        for (int i = 0; i < days.length; i++) {
            // Integer division by A_DAY counts whole days, so the days passed in are day starts,
            // as the callers build them from getToadyStartTime.
            int slot = slots.length - 1 - (int) ((today - days[i]) / A_DAY);
            if (slot >= 0) {
                slots[slot] = values[i];
            }
        }
        return slots;
    }

    /** One slot per month from January to this month, each the month's total. */
    private static float[] year(long today, long[] days, float[] values) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        int year = c.get(Calendar.YEAR);
        // MONTH is 0 for January, so in March there are 3 slots; days from another year are
        // skipped and days of the same month are added together.
        float[] slots = new float[c.get(Calendar.MONTH) + 1];
        for (int i = 0; i < days.length; i++) {
            c.setTimeInMillis(days[i]);
            if (c.get(Calendar.YEAR) == year) {
                slots[c.get(Calendar.MONTH)] += values[i];
            }
        }
        return slots;
    }

    // ---- the watch ----

    /**
     * The watch at MAC, asked for by the home screen, comes in range: it offers its services
     * (battery 80 %), connects, and the app sets it up.
     */
    private BluetoothGatt connectWatch(Activity activity) {
        // The app has already asked for a connection to MAC, so its BluetoothGatt exists; the
        // shadow is given its services before the connection is reported, so discovery after
        // connecting finds them.
        BluetoothGatt gatt = app.getBle().getBluetoothGatt(MAC);
        assertNotNull(gatt);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService battery = service("180f", "2a19");
        // Battery level 80 is what the home screen then shows as 80%.
        battery.getCharacteristic(uuid("2a19")).setValue(new byte[]{80});
        shadow.addDiscoverableService(battery);
        // The sport service holds RSC among its characteristics; only RSC is allowed to notify.
        BluetoothGattService sport = service("1814", "1524", "1523", "2a53", "1525", "1526", "1527", "1528", "1529");
        shadow.addDiscoverableService(sport);
        shadow.addDiscoverableService(service("180a", "2a29"));
        shadow.allowCharacteristicNotification(sport.getCharacteristic(RSC));
        shadow.notifyConnection(MAC);
        AppRunner.follow(activity, 3);
        return gatt;
    }

    /**
     * Builds a primary service under the given short id with each named characteristic readable,
     * writable and able to notify, so whatever the app reads, writes or subscribes to is offered.
     */
    private static BluetoothGattService service(String id, String... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            s.addCharacteristic(new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return s;
    }

    /**
     * Returns the characteristic from the first discovered service that has it and fails the test
     * when none does; used to set the value a later read returns.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID id) {
        for (BluetoothGattService s : gatt.getServices()) {
            if (s.getCharacteristic(id) != null) {
                return s.getCharacteristic(id);
            }
        }
        throw new AssertionError("no characteristic " + id);
    }

    /** An RSC packet: the day's totals (sleep in minutes), then heart rate and blood oxygen. */
    private static byte[] packet(int steps, int distance, int calories, int deep, int light, int hr, int bo) {
        // Seven 16-bit words fill bytes 2 to 15, low byte first; the fourth and seventh words and
        // bytes 0 and 1 stay 0. Example: 3200 steps is 0x0C80, so byte 2 holds 0x80 and byte 3
        // holds 0x0C. Values above 65535 lose their upper bits, and hr and bo keep only their low
        // byte.
        int[] words = {steps, distance, calories, 0, deep, light, 0};
        byte[] p = new byte[18];
        for (int i = 0; i < words.length; i++) {
            p[2 + 2 * i] = (byte) words[i];
            p[3 + 2 * i] = (byte) (words[i] >> 8);
        }
        p[16] = (byte) hr;
        p[17] = (byte) bo;
        return p;
    }

    // ---- the way a person moves through the screens ----

    private static Activity open(Activity from, View view) {
        // Clicks the view and returns the activity the click leads to, found by AppRunner.follow
        // from the current one.
        view.performClick();
        return AppRunner.follow(from, 1);
    }

    /** The screen as Android builds it again from its saved state, as after a rotation. */
    private static Activity restore(Activity activity) {
        // Saves the activity's state into a Bundle and builds a new activity of the same class
        // with the same intent from it; the old instance is left running.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        return Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    private static void press(Activity activity, int keyCode) {
        // Sends key down then key up, as a real press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppRunner.waitFor(() -> true);
    }

    /** A finger drags the view down from its top and lets go. */
    private static void pullDown(View view) {
        // The finger starts 10 px from the top in the middle, moves in 60 px steps from 40 to 640,
        // 11 moves each timed y ms after the start, and lifts at 640 after 700 ms: a drag of 630
        // px.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        AppRunner.waitFor(() -> true);
    }

    private static Activity friendsScreen(Activity main) {
        // Goes to the ranking tab first, since the friends icon sits in the ranking fragment's
        // view.
        click(main, R.id.tab_item_3);
        Activity friends = open(main, fragment(main, RankingFragment.class).getView().findViewById(R.id.iv_right_icon));
        assertTrue(friends instanceof FriendsListViewActivity);
        return friends;
    }

    private static ListView list(Activity main, Class<? extends Fragment> tab) {
        // Both the advice and ranking tabs hold a PullToRefreshListView under pull_update_lv; the
        // list inside it is returned.
        return ((PullToRefreshListView) fragment(main, tab).getView().findViewById(R.id.pull_update_lv)).getRefreshableView();
    }

    /** A finger rests on the list's row until it counts as a long press. */
    private static void longPress(ListView list, int position) {
        // getChildAt counts from the first visible row, so the position is made relative to it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by one second lets the view's long-press timeout pass while
        // the finger is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.waitFor(() -> true);
    }

    /** A ranking row: name, steps, and the medal behind the rank (0: none). */
    private static void assertRow(ListView list, int position, String name, String steps, int medal) {
        // position is used as a child index, so it matches the list position only while the list
        // is scrolled to the top.
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(steps, ((TextView) row.findViewById(R.id.tv_step)).getText().toString());
        Drawable background = row.findViewById(R.id.tv_ranking_number).getBackground();
        if (medal == 0) {
            assertNull(background);
        } else {
            assertEquals(medal, shadowOf(background).getCreatedFromResId());
        }
    }

    /** The view of the pager's page at position. */
    private static View page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** A finger drags the pager's page most of its width to the right: back one page. */
    private static void swipeRight(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 4f;
        int w = pager.getWidth();
        // Down at 10% of the width, moves at 20% to 90% every 20 ms, up at 90% after 200 ms: a
        // drag of 80% of the width to the right.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int i = 2; i <= 9; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * 0.1f * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
        AppRunner.follow((Activity) pager.getContext(), 1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        // Returns the first fragment of the type held by the activity's support fragment manager,
        // failing if none is attached.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String sport(Activity main, int row, int id) {
        // Home rows keep their figures in a section; the sport rows use the sport section, others
        // name theirs, as in section(main, hl_sleep, sleep, number).
        return section(main, row, R.id.sport, id);
    }

    private static String section(Activity main, int row, int section, int id) {
        return ((TextView) main.findViewById(row).findViewById(section).findViewById(id)).getText().toString();
    }

    /** The texts shown in each row of a list, top to bottom. */
    private static List<List<String>> rows(ViewGroup list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Only the list's current children are read, so rows scrolled out of view do not appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collect(list.getChildAt(i), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Skipping a hidden view skips its whole subtree, so a row's hidden buttons leave no text;
        // a Button is a TextView, so shown buttons' labels are in the row.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ---- what other clients of the server do ----

    /** The user walked these steps on two days, as the watch app uploads them. */
    private void walked(String regID, String day1, int steps1, String day2, int steps2) throws Exception {
        // Posts both days' steps for the user in one upload, with the counts as JSON strings.
        post("002_000_000", "{\"RegID\":\"" + regID + "\",\"measureDatas\":[{\"date\":\"" + day1 + "\",\"steps\":\""
                + steps1 + "\"},{\"date\":\"" + day2 + "\",\"steps\":\"" + steps2 + "\"}]}");
    }

    /** me invites the other user, who accepts; the other walked these steps (day1 null: none). */
    private void befriend(String me, String myPhone, String other, String day1, int steps1, String day2, int steps2) throws Exception {
        // The other user's request names myPhone, and me then answers it with friendStatus 3, the
        // status the server holds for Lea after Jon agreed in the friends test.
        post("003_000_000", "{\"RegID\":\"" + other + "\",\"friends\":[{\"MobileNo\":\"" + myPhone + "\"}]}");
        post("003_001_000", "{\"RegID\":\"" + me + "\",\"friends\":[{\"RegID\":\"" + other + "\",\"friendStatus\":3}]}");
        if (day1 != null) {
            walked(other, day1, steps1, day2, steps2);
        }
    }

    /**
     * A server that keeps a refused invitation in the friend list, with status 0 (REJECT): it
     * passes every request on to the stand-in and adds such a friend to each friend list reply.
     */
    private static HttpServer keepingRefusals(final AktServer server) throws Exception {
        // Binds to port 0 on the loopback address, so the system picks a free port, read back
        // later through getAddress.
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        relay.createContext(AktServer.API, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
                c.setDoOutput(true);
                try (InputStream in = ex.getRequestBody(); OutputStream out = c.getOutputStream()) {
                    // Scanner with the \A delimiter reads the whole stream as one token, so the
                    // request body is passed on unchanged.
                    out.write(new Scanner(in, "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8"));
                }
                JsonObject reply;
                try (InputStream in = c.getInputStream()) {
                    reply = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
                }
                // Only replies whose command field is 003_003_008 get Quin added, inside
                // parameter.user.friends.
                if ("003_003_008".equals(reply.get("command").getAsString())) {
                    JsonObject refused = new JsonObject();
                    refused.addProperty("RegID", "99999");
                    refused.addProperty("NickName", "Quin");
                    refused.addProperty("MobileNo", "13900009999");
                    refused.addProperty("friendStatus", 0);
                    reply.getAsJsonObject("parameter").getAsJsonObject("user").getAsJsonArray("friends").add(refused);
                }
                byte[] body = reply.toString().getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                // The reply goes out with status 200 and its exact byte length, after the content
                // type is set.
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        relay.start();
        return relay;
    }
}
