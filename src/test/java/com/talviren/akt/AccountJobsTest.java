/*
 * Drives the app through its account, profile, settings and target screens under Robolectric. Each
 * test plays a person who taps, types and turns wheels, then checks toasts, stored user rows and
 * band writes. Screens are started by hand: start builds a controller from a launched intent and
 * records it in controllers, and next waits for the app's next started intent and starts it. open,
 * fromDrawer, leave and back move the covered and returning screens through their lifecycles.
 * Tests store their state first (guide seen, accounts in UserManager) and only then call startApp,
 * because the screen the start page opens depends on that state. mainWithBand adds a fake band
 * whose characteristics land in the band map.
 */
package com.talviren.akt;

import static com.alnevan.aktwear.AppRunner.sleep;
import static com.alnevan.aktwear.AppRunner.text;
import static com.alnevan.aktwear.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alnevan.aktwear.AppRunner;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.GattAttributes;
import com.talviren.akt.datepick.DatePickDialog;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.login.GuideActivity;
import com.talviren.akt.login.LoginActivity;
import com.talviren.akt.login.PerfectProfileActivity;
import com.talviren.akt.login.RegistActivity;
import com.talviren.akt.login.StartPageActivity;
import com.talviren.akt.mine.HeadImgActivity;
import com.talviren.akt.mine.PersonalMsgActivity;
import com.talviren.akt.set.LanguageActivity;
import com.talviren.akt.set.SettingActivity;
import com.talviren.akt.set.TargetSetActivity;
import com.talviren.akt.type.MyBoolean;
import com.talviren.akt.util.Md5Util;
import com.talviren.akt.util.PreferenceStore;
import com.talviren.akt.view.CycleWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** The second tree's account, profile and settings jobs, run from its start page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Preference key the start page reads; openedGuideBefore writes YES under it, and after that
     * startApp is expected to open login or a later screen instead of the guide.
     */
    private static final String FIRST_OPEN = "com.talviren.akt.SHARE_FIRST_OPEN";
    /**
     * Preference key holding the chosen language's index into the Language array, for example 5
     * after French is picked.
     */
    private static final String LANGUAGE = "com.talviren.akt.SHARE_LANGUAGE";
    /**
     * Hardware address of the fake band, used both to create the scanned device and to report the
     * GATT connection.
     */
    private static final String BAND = "00:11:22:33:44:55";
    /**
     * The application every helper uses; UserManager and PreferenceStore are built on it, so state
     * written here is what the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The controller that runs each screen as Android would, by the screen's first instance. */
    private final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();
    /** The band's characteristics by UUID, as the app last wrote them. */
    private final Map<String, BluetoothGattCharacteristic> band = new HashMap<>();

    /**
     * Walks the four guide pages. On each page, only the current page's dot uses dot_normal while
     * the others use dot_selected, and the enter button shows only on the last page (index 3).
     * After entering, a second launch goes straight to login, so the guide is shown once.
     */
    @Test
    public void theGuideShowsFourPagesOnceThenLogin() {
        Activity guide = startApp();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewapger);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.dotLayout);
        View enter = guide.findViewById(R.id.enter_tv);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            AppRunner.waitFor(() -> true);
            for (int dot = 0; dot < 4; dot++) {
                int expected = dot == page ? R.drawable.dot_normal : R.drawable.dot_selected;
                assertEquals(expected, shadowOf(dots.getChildAt(dot).getBackground()).getCreatedFromResId());
            }
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
        }
        click(enter);
        assertTrue(next() instanceof LoginActivity);

        assertTrue(startApp() instanceof LoginActivity);
    }

    /**
     * Submits the form once per rule, in the order the screen checks them, and expects a toast
     * naming the first broken rule. The existing account walker01 is refused without closing the
     * screen. A new account is stored with the MD5 of its password, becomes the logged-in user and
     * hands back to login, which opens profile completion.
     */
    @Test
    public void registerTipsEachCheckThenGoesBackToLogin() {
        openedGuideBefore();
        store("walker01", "secret1", MyBoolean.NO);
        Activity login = startApp();
        click(login, R.id.fast_regist_tv);
        Activity regist = next();
        assertTrue(regist instanceof RegistActivity);

        register(regist, "", "", "");
        assertToast(R.string.regist_input_account_tips);
        register(regist, "walk", "", "");
        // The length rule takes the bounds 6 and 20 as format arguments, so the four-letter
        // account trips it.
        assertEquals(regist.getString(R.string.register_input_account_count_tip, 6, 20), ShadowToast.getTextOfLatestToast());
        register(regist, "walker02", "", "");
        assertToast(R.string.regist_input_pwd_tips);
        register(regist, "walker02", "abc", "");
        assertEquals(regist.getString(R.string.register_input_pwd_count_tip, 6, 20), ShadowToast.getTextOfLatestToast());
        register(regist, "walker02", "secret2", "");
        assertToast(R.string.regist_input_again_pwd_tips);
        register(regist, "walker02", "secret2", "secret3");
        assertToast(R.string.register_input_pwd_again_not_same_tip);
        // walker01 was stored before the screen opened, so every other check passes and only the
        // duplicate-account rule fails.
        register(regist, "walker01", "secret2", "secret2");
        assertToast(R.string.regist_account_is_exist);
        assertFalse(regist.isFinishing());

        register(regist, "walker02", "secret2", "secret2");
        assertToast(R.string.regist_success);
        assertTrue(regist.isFinishing());
        UserDto user = new UserManager(app).findByAccount("walker02");
        assertEquals(Md5Util.md5("secret2"), user.getMd5Pwd());
        assertEquals(user.getAccount(), new UserManager(app).getUser().getAccount());
        // Login receives the registration result and is expected to open profile completion and
        // finish itself.
        assertTrue(back(regist, login) instanceof PerfectProfileActivity);
        assertTrue(login.isFinishing());
    }

    /**
     * Stores walker01 with a picture path, then checks two presses of back: the first only warns,
     * and the second finishes login. On a new launch, the avatar stays the default drawable until
     * the typed account matches a stored one exactly. A wrong password warns, while the right one
     * opens main and records walker01 as logged in.
     */
    @Test
    public void logInShowsTheAvatarWarnsOnAWrongPasswordAndQuitsOnTwoBacks() throws Exception {
        openedGuideBefore();
        UserDto user = store("walker01", "secret1", MyBoolean.NO);
        // The avatar path points at a real JPEG in the files dir, so the login screen has a
        // picture to load.
        user.setHeadImg(picture("walker01.jpg").getAbsolutePath());
        new UserManager(app).saveUser(user);

        Activity login = startApp();
        assertTrue(login instanceof LoginActivity);
        login.onBackPressed();
        assertToast(R.string.message_press_quit);
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());

        login = startApp();
        ImageView head = (ImageView) login.findViewById(R.id.head_img_iv);
        type(login, R.id.login_account_et, "walker0");
        assertEquals(R.mipmap.head_img_nor, shadowOf(head.getDrawable()).getCreatedFromResId());
        type(login, R.id.login_account_et, "walker01");
        // Loading the stored picture may finish later, so the check waits until the drawable is no
        // longer the default one.
        AppRunner.waitFor(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.head_img_nor);
        type(login, R.id.login_pwd_et, "secret2");
        click(login, R.id.login_btn);
        assertToast(R.string.login_warning);
        type(login, R.id.login_pwd_et, "secret1");
        click(login, R.id.login_btn);
        assertToast(R.string.login_success);
        assertTrue(next() instanceof MainActivity);
        assertTrue(login.isFinishing());
        assertEquals("walker01", new UserManager(app).getUser().getAccount());
    }

    /**
     * Completes the four profile steps, each titled with its number. Every step first refuses a
     * missing value with a toast, then saves to the logged-in user before the next step shows. The
     * height wheels start at 160 and the weight wheels at 050, and 000 counts as unset.
     * isPerfectInfo turns true only when the weight step completes, after which main opens.
     */
    @Test
    public void perfectProfileSavesEachStepThenOpensMain() throws Exception {
        openedGuideBefore();
        store("walker01", "secret1", MyBoolean.YES);
        Activity profile = startApp();
        assertTrue(profile instanceof PerfectProfileActivity);

        assertEquals(profile.getString(R.string.profile_title, 1), text(profile, R.id.mine_profile_title_tv));
        click(profile, R.id.next_one_btn);
        assertToast(R.string.profile_please_input_nickname);
        // Tapping the avatar shows a popup menu; pickFromGallery picks its second item and answers
        // the gallery request.
        click(profile, R.id.head_img_iv);
        String avatar = pickFromGallery(profile, "walker01.jpg");
        type(profile, R.id.nick_name_et, "Walker");
        click(profile, R.id.next_one_btn);
        assertEquals("Walker", loginUser().getName());
        assertEquals(avatar, loginUser().getHeadImg());

        assertEquals(profile.getString(R.string.profile_title, 2), text(profile, R.id.mine_profile_title_tv));
        click(profile, R.id.next_two_btn);
        assertToast(R.string.profile_please_select_sex);
        click(profile, R.id.woman_iv);
        click(profile, R.id.next_two_btn);
        // Choosing woman stores MyBoolean.NO's value as sex, the same value checked after the
        // personal-data edits.
        assertEquals(MyBoolean.NO.getValues(), loginUser().getSex());

        assertEquals(profile.getString(R.string.profile_title, 3), text(profile, R.id.mine_profile_title_tv));
        assertEquals("160", wheels(profile, R.id.height_wheel_view1, R.id.height_wheel_view2, R.id.height_wheel_view3));
        turn(profile, "000", R.id.height_wheel_view1, R.id.height_wheel_view2, R.id.height_wheel_view3);
        click(profile, R.id.next_three_btn);
        assertToast(R.string.profile_please_set_height);
        turn(profile, "165", R.id.height_wheel_view1, R.id.height_wheel_view2, R.id.height_wheel_view3);
        click(profile, R.id.next_three_btn);
        assertEquals("165", loginUser().getHeight());

        assertEquals(profile.getString(R.string.profile_title, 4), text(profile, R.id.mine_profile_title_tv));
        assertEquals("050", wheels(profile, R.id.weight_wheel_view1, R.id.weight_wheel_view2, R.id.weight_wheel_view3));
        turn(profile, "000", R.id.weight_wheel_view1, R.id.weight_wheel_view2, R.id.weight_wheel_view3);
        click(profile, R.id.complete_btn);
        assertToast(R.string.profile_please_set_weight);
        assertFalse(loginUser().isPerfectInfo());
        turn(profile, "052", R.id.weight_wheel_view1, R.id.weight_wheel_view2, R.id.weight_wheel_view3);
        click(profile, R.id.complete_btn);
        assertEquals("052", loginUser().getWeight());
        assertTrue(loginUser().isPerfectInfo());
        assertTrue(next() instanceof MainActivity);
    }

    /**
     * Edits every row of the personal screen through its dialog and checks the stored user, then
     * changes the avatar by camera and by gallery. Finally it leaves to main, which is expected to
     * write the new data to the band's user-data characteristic. Heights and weights show without
     * leading zeros on the rows but are stored as three digits; for example, wheels at 055 store
     * "055" and the row shows 55.
     */
    @Test
    public void personalDataRowsEditThroughTheirDialogsAndLeavingSendsThemToTheBand() throws Exception {
        Activity main = mainWithBand();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        Activity personal = open(main, header.findViewById(R.id.head_img_iv));
        assertTrue(personal instanceof PersonalMsgActivity);
        assertEquals(app.getString(R.string.mine_height_tv, "170"), text(personal, R.id.hegiht_tv));
        assertEquals(app.getString(R.string.mine_weight_tv, "60"), text(personal, R.id.weight_tv));

        click(personal, R.id.nick_name_lyt);
        // the whole name selected and typed over, then a letter typed at the start of the full field
        Editable name = ((EditText) dialog().findViewById(R.id.nick_name_et)).getText();
        // The typed name is exactly twenty characters. The assertion expects the field to refuse
        // the extra letter inserted at the start, so the text stays unchanged.
        name.replace(0, name.length(), "Walker of the Meadow");
        name.insert(0, "A");
        assertEquals("Walker of the Meadow", name.toString());
        ((EditText) dialog().findViewById(R.id.nick_name_et)).setText(" ");
        // A single space is expected to count as no name; the same latest dialog is then retyped
        // with a real name.
        confirm();
        assertToast(R.string.profile_please_input_nickname);
        ((EditText) dialog().findViewById(R.id.nick_name_et)).setText("Walky");
        confirm();
        assertEquals("Walky", text(personal, R.id.nick_name_tv));

        click(personal, R.id.sex_lyt);
        click(dialog().findViewById(R.id.woman_tv));
        confirm();
        assertEquals(app.getString(R.string.mine_woman), text(personal, R.id.sex_tv));

        click(personal, R.id.height_lyt);
        // The height dialog opens on the stored 170, one digit per wheel.
        assertEquals("170", wheels(dialog(), R.id.wheel_h_view1, R.id.wheel_h_view2, R.id.wheel_h_view3));
        turn(dialog(), "165", R.id.wheel_h_view1, R.id.wheel_h_view2, R.id.wheel_h_view3);
        confirm();
        assertEquals(app.getString(R.string.mine_height_tv, "165"), text(personal, R.id.hegiht_tv));

        click(personal, R.id.weight_lyt);
        // The stored "060" reaches the weight wheels with its leading zero intact.
        assertEquals("060", wheels(dialog(), R.id.wheel_w_view1, R.id.wheel_w_view2, R.id.wheel_w_view3));
        turn(dialog(), "000", R.id.wheel_w_view1, R.id.wheel_w_view2, R.id.wheel_w_view3);
        confirm();
        assertToast(R.string.profile_please_set_weight);
        turn(dialog(), "055", R.id.wheel_w_view1, R.id.wheel_w_view2, R.id.wheel_w_view3);
        confirm();
        assertEquals(app.getString(R.string.mine_weight_tv, "55"), text(personal, R.id.weight_tv));

        // Snapshot of the timer threads taken before the date dialog opens, compared against the
        // live set after the dialog closes.
        Set<Thread> timers = timerThreads();
        click(personal, R.id.birth_lyt);
        DatePickDialog date = (DatePickDialog) ShadowDialog.getLatestDialog();
        // Year, month and day are passed as text; the row then shows the month and day padded to
        // two digits.
        date.setSelectedDate("1988", "7", "9");
        click(date.findViewById(R.id.akt_date_confirm));
        assertEquals("1988-07-09", text(personal, R.id.birth_tv));
        // the closed date dialog's wheels leave no timer thread running
        AppRunner.waitFor(() -> timers.containsAll(timerThreads()));

        click(personal, R.id.email_lyt);
        ((EditText) dialog().findViewById(R.id.email_et)).setText("walky@example.com");
        confirm();
        assertEquals("walky@example.com", text(personal, R.id.email_tv));

        UserDto user = loginUser();
        assertEquals("Walky", user.getName());
        assertEquals(MyBoolean.NO.getValues(), user.getSex());
        assertEquals("165", user.getHeight());
        assertEquals("055", user.getWeight());
        assertEquals("1988-07-09", user.getBirth());
        assertEquals("walky@example.com", user.getEmail());

        Activity headImg = open(personal, personal.findViewById(R.id.head_img_rlt));
        assertTrue(headImg instanceof HeadImgActivity);
        click(headImg, R.id.camera_tv);
        // The camera request is taken off the queue here, so later reads of started activities do
        // not see it.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Returns a 30 by 30 bitmap as the camera's data extra; the app is expected to save it
        // under its files dir and store that path.
        shadowOf(headImg).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        String photo = loginUser().getHeadImg();
        assertTrue(photo.startsWith(app.getFilesDir().getPath()) && new File(photo).exists());
        click(headImg, R.id.gallery_tv);
        String picked = galleryAnswers(headImg, "walky.jpg");
        assertEquals(picked, loginUser().getHeadImg());
        // The avatar and profile changes update the one stored row rather than adding users.
        assertEquals(1, new UserManager(app).getAllUsers().size());
        click(headImg, R.id.back_iv);
        leave(headImg, personal);

        click(personal, R.id.back_iv);
        leave(personal, main);
        // Age is the current year minus the birth year 1988, with no adjustment for the birthday,
        // cast to a byte like the other fields.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1988;
        // Height 165 is cast to a byte, which Java holds as -91 with the same bits an unsigned
        // reader sees as 165, and 55 is the weight. The other bytes are compared as written.
        AppRunner.waitFor(() -> Arrays.equals(new byte[]{1, (byte) age, 66, (byte) 165, 0, 55, 0},
                band.get(GattAttributes.USER_DATA).getValue()));
    }

    /**
     * Changes the language twice, French then German. Each time it checks the radio of the
     * previous pick, the saved index, that main was recreated in the new locale, and that exactly
     * one receiver remains for each of two broadcasts. It then opens contact and about and logs
     * out; afterwards every tracked screen is login or finishing, no user is logged in, and a new
     * launch opens login.
     */
    @Test
    public void settingsChangeTheLanguageShowContactAndAboutThenLogOut() {
        // main is held as a controller because the language change replaces the activity;
        // main.get() returns the current instance.
        ActivityController<?> main = controller(mainWithBand());
        Activity setting = fromDrawer(main.get(), R.id.nav_set);
        assertTrue(setting instanceof SettingActivity);
        String[] languages = app.getResources().getStringArray(R.array.Language);
        assertEquals(10, languages.length);
        // Index 2 is the language shown before any pick.
        assertEquals(languages[2], text(setting, R.id.language_tv));

        for (int[] pick : new int[][]{{R.id.french_rb, 5}, {R.id.german_rb, 6}}) {
            Activity shown = main.get();
            ActivityController<?> settings = controller(setting);
            Activity language = open(setting, setting.findViewById(R.id.language_lyt));
            assertTrue(language instanceof LanguageActivity);
            // Before French, the English radio is expected to be selected; before German, the
            // French one from the first pass.
            assertTrue(language.findViewById(pick[0] == R.id.french_rb ? R.id.english_rb : R.id.french_rb).isSelected());
            click(language, pick[0]);
            assertEquals(pick[1], PreferenceStore.getInstance(app).getInt(LANGUAGE));
            assertTrue(main.get() != shown);
            assertEquals(pick[0] == R.id.french_rb ? "fr" : "de", main.get().getResources().getConfiguration().locale.getLanguage());
            leave(language, settings.get());
            // The language screen's result is handed to the recreated settings screen, which leave
            // then expects to be finishing too.
            shadowOf(settings.get()).receiveResult(language.getIntent(), shadowOf(language).getResultCode(), null);
            leave(settings.get(), main.get());
            // Exactly one receiver per action must remain once main has been recreated.
            assertEquals(1, listeners("com.talviren.aktwear.LANGUAGE_RECEIVER"));
            assertEquals(1, listeners("com.talviren.akt.DATA_BRACELET_DTO"));

            // The drawer reopens settings from the new main, so the label is read in the new
            // language.
            setting = fromDrawer(main.get(), R.id.nav_set);
            assertEquals(languages[pick[1]], text(setting, R.id.language_tv));
        }

        Activity contact = open(setting, setting.findViewById(R.id.contact_us_lyt));
        assertTrue(AppRunner.visibleTexts(contact).contains(app.getString(R.string.akt_contact_text)));
        click(contact, R.id.back_iv);
        leave(contact, setting);
        Activity about = open(setting, setting.findViewById(R.id.about_us_lyt));
        assertTrue(AppRunner.visibleTexts(about).containsAll(Arrays.asList(
                "2016.12.26", "2.7.1", "2016.11.30", "2.7", "2016.11.01", "2.5", "2016.10.15", "2.4", "2016.09.28", "2.1")));
        click(about, R.id.back_iv);
        leave(about, setting);

        // Cleared so the check below sees only what logging out starts.
        shadowOf(app).clearNextStartedActivities();
        click(setting, R.id.log_out_lyt);
        confirm();
        assertTrue(next() instanceof LoginActivity);
        // Logging out must start login alone, with nothing queued after it.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        // Each screen this test started is checked through its controller, including screens the
        // language change recreated.
        for (ActivityController<?> controller : controllers.values()) {
            Activity open = controller.get();
            assertTrue(open.getLocalClassName(), open instanceof LoginActivity || open.isFinishing());
        }
        assertEquals(null, loginUser());
        assertTrue(startApp() instanceof LoginActivity);
    }

    /**
     * Reads the step target drawn by main's percent view, drags the three rulers on the target
     * screen, and checks the labels, the stored user and, after leaving, main's redrawn target.
     * Starting from 8000, 300 and 4100, drags of 2, -1 and 3 marks give 10000, 200 and 5500. The
     * negative drag moves the finger right and lowers calories.
     */
    @Test
    public void theRulersSetTheTargetsAndMainShowsTheStepTarget() {
        Activity main = mainWithBand();
        assertTrue(drawnTexts(main.findViewById(R.id.myShowPercentView)).contains(app.getString(R.string.main_target, "8000")));
        Activity target = fromDrawer(main, R.id.nav_target);
        assertTrue(target instanceof TargetSetActivity);
        assertEquals("8000", text(target, R.id.step_count_tv));
        assertEquals("300", text(target, R.id.cal_tv));
        assertEquals("4100", text(target, R.id.distance_tv));

        drag(target.findViewById(R.id.step_ruler), 2);
        drag(target.findViewById(R.id.cal_ruler), -1);
        drag(target.findViewById(R.id.distance_ruler), 3);
        assertEquals("10000", text(target, R.id.step_count_tv));
        assertEquals("200", text(target, R.id.cal_tv));
        assertEquals("5500", text(target, R.id.distance_tv));
        UserDto user = loginUser();
        assertEquals(10000, user.getTarStep());
        assertEquals(200, user.getTarCal());
        assertEquals(5500, user.getTarDistance());

        // The option button is expected to finish the screen, which leave asserts.
        click(target, R.id.iv_opt);
        leave(target, main);
        assertTrue(drawnTexts(main.findViewById(R.id.myShowPercentView)).contains(app.getString(R.string.main_target, "10000")));
    }

    // ---- the way a person moves through the screens ----

    /**
     * A user who logged in and completed the profile on an earlier run, with an M1 band bound and
     * in range: the start page opens main, which finds the band and connects.
     */
    private Activity mainWithBand() {
        openedGuideBefore();
        // Stored as logged in; the fields set next make the profile complete, so the start page
        // goes to main.
        UserDto user = store("walker01", "secret1", MyBoolean.YES);
        user.setName("Walker");
        user.setSex(MyBoolean.YES.getValues());
        user.setHeight("170");
        // Weight is stored as three digits, which the personal screen's wheels later show as 060.
        user.setWeight("060");
        user.setBirth("1990-05-03");
        // The device type matches the name given to the scanned device below.
        user.setDeviceType("M1");
        user.setPerfectInfo(true);
        new UserManager(app).saveUser(user);

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(BAND);
        shadowOf(device).setName("M1");
        // The band is offered as a scan result with signal -60 and no scan record.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));

        Activity main = startApp();
        assertTrue(main instanceof MainActivity);
        // The app connects once it sees the scan result; the test waits for that GATT object
        // before adding services to it.
        AppRunner.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The four custom characteristics sit under one primary service. Each one is kept in band
        // so that the app's writes can be read back by UUID, and notifications are allowed for
        // each.
        BluetoothGattService custom = new BluetoothGattService(UUID.fromString(GattAttributes.RUNNING_SPEED_CADENCE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[]{GattAttributes.TIME_SYNC, GattAttributes.USER_DATA, GattAttributes.FIND_PHONE,
                GattAttributes.RSC_MEASURE_MENT}) {
            BluetoothGattCharacteristic c = AppRunner.characteristic(UUID.fromString(id));
            custom.addCharacteristic(c);
            shadowOf(gatt).allowCharacteristicNotification(c);
            band.put(id, c);
        }
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString(GattAttributes.BATTERY_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.BATTERY_LEVEL),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // Battery level reads as 80.
        level.setValue(new byte[]{80});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(custom);
        shadowOf(gatt).addDiscoverableService(battery);
        // Both services are added before the connection is reported, so discovery after connecting
        // can find them.
        shadowOf(gatt).notifyConnection(BAND);
        // Setup returns only after the app's first user-data write, so each test using it starts
        // from a synced band.
        AppRunner.waitFor(() -> band.get(GattAttributes.USER_DATA).getValue() != null);
        return main;
    }

    /** The guide was seen on an earlier run. */
    private void openedGuideBefore() {
        PreferenceStore.getInstance(app).put(FIRST_OPEN, MyBoolean.YES.getValues());
    }

    /** An account registered earlier, as RegistActivity stores it. */
    private UserDto store(String account, String password, MyBoolean loggedIn) {
        // Only account, hashed password and login flag are set. A YES login flag without profile
        // data leads to profile completion, while NO leads to login.
        UserDto user = new UserDto();
        user.setAccount(account);
        user.setMd5Pwd(Md5Util.md5(password));
        // The flag is stored as an int parsed from MyBoolean's string value.
        user.setIsLogin(Integer.parseInt(loggedIn.getValues()));
        new UserManager(app).saveUser(user);
        return user;
    }

    /** Taps the launcher icon of the second tree and returns the screen its start page opens. */
    private Activity startApp() {
        // Leftover started intents are dropped first, so next() returns the start page's target
        // rather than an older request.
        shadowOf(app).clearNextStartedActivities();
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, StartPageActivity.class)));
        return next();
    }

    /** A picture file the camera or gallery gave earlier. */
    private File picture(String name) throws Exception {
        // Written into the files dir as a 30 by 30 JPEG at quality 90, replacing any file of the
        // same name.
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The controller of the activity, whether the first instance or one recreated since. */
    private ActivityController<?> controller(Activity activity) {
        // Fast path: the activity is the first instance that the map was keyed by.
        if (controllers.containsKey(activity)) {
            return controllers.get(activity);
        }
        // A recreated activity is not a key, but its controller now returns it from get().
        for (ActivityController<?> controller : controllers.values()) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Reaching here means no controller tracks the activity.
        throw new AssertionError("not open: " + activity);
    }

    /**
     * Starts the activity named in the intent's component with Robolectric, running setup to bring
     * it to the resumed state, and records its controller under this first instance. The intent
     * must name a component, and an unknown class becomes an IllegalStateException.
     */
    private Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, in real time too, for the next screen the app opens, and opens it. */
    private Activity next() {
        // peek leaves the intent queued so the wait can poll; getNextStartedActivity then takes it
        // off the queue.
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** How many receivers listen for the broadcast, e.g. the one LanguageActivity sends. */
    private int listeners(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Counts by filter action only, so one receiver registered for several actions counts
            // once per matching action asked about.
            if (receiver.getIntentFilter().hasAction(action)) {
                count++;
            }
        }
        return count;
    }

    /** The running threads of java.util.Timer, which are named "Timer-n". */
    private static Set<Thread> timerThreads() {
        // Any thread whose name starts with Timer- is taken as a timer thread; the set is a
        // snapshot and does not follow later threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** Opens the drawer of main and taps one of its items. */
    private Activity fromDrawer(Activity main, int item) {
        // Tapping the user-center icon opens the drawer before the menu item runs.
        click(main, R.id.user_center_iv);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Cleared so next() returns the screen this item opens.
        shadowOf(app).clearNextStartedActivities();
        nav.getMenu().performIdentifierAction(item, 0);
        Activity opened = next();
        // main is covered now, so it is paused and stopped but kept for leave to resume.
        controller(main).pause().stop();
        return opened;
    }

    /** Drags the ruler by the given number of marks, to the left for larger values, and lets go. */
    private static void drag(View ruler, int marks) {
        // The press starts at the ruler's horizontal middle.
        float x = ruler.getWidth() / 2f;
        // Each mark is ten density-independent pixels. For example, with density 2, marks 2 moves
        // the finger 40 px left of the middle, and marks -1 moves it 20 px right.
        float to = x - marks * 10 * ruler.getResources().getDisplayMetrics().density;
        // A down, two moves to the same point one second apart, then an up there; event times
        // count in milliseconds from 0.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, to, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, to, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, to, 10, 0));
        AppRunner.waitFor(() -> true);
    }

    /** The texts a view draws on the screen. */
    private static List<String> drawnTexts(View view) {
        // This Canvas has no bitmap; Robolectric's legacy canvas shadow records each drawn text,
        // which is read back here in drawing order.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** Taps a view that opens another screen, which then covers this one. */
    private Activity open(Activity from, View view) {
        // Cleared so next() returns the screen this tap opens.
        shadowOf(app).clearNextStartedActivities();
        click(view);
        Activity opened = next();
        controller(from).pause().stop();
        return opened;
    }

    /** The finished screen goes away and the one below comes back. */
    private void leave(Activity finished, Activity below) {
        assertTrue(finished.isFinishing());
        // The finished screen runs out its lifecycle before the one below restarts, the order the
        // system uses when returning.
        controller(finished).pause().stop().destroy();
        controller(below).restart().start().resume();
        AppRunner.waitFor(() -> true);
    }

    /** The finished child's result reaches the screen that started it; returns what that opens. */
    private Activity back(Activity child, Activity parent) {
        shadowOf(app).clearNextStartedActivities();
        // Delivers the child's result code and data to the parent as if the child had finished;
        // the parent may start another screen in response.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return next();
    }

    /**
     * In the picker the screen shows, the person chooses the gallery and there a picture; returns
     * the path of the copy the app keeps.
     */
    private String pickFromGallery(Activity activity, String name) throws Exception {
        // The popup is the latest one shown; item index 1 is taken as the gallery entry.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the item, as a tap on it would be.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        return galleryAnswers(activity, name);
    }

    /** The gallery the screen opened gives back a picture; returns the path of the app's copy. */
    private String galleryAnswers(Activity activity, String name) throws Exception {
        // Takes the gallery request off the queue; it must be a GET_CONTENT intent.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The content URI is varied by the file name's hash code, so different names register
        // different streams.
        Uri uri = Uri.parse("content://media/external/images/media/" + name.hashCode());
        // The resolver will answer that URI with a fresh JPEG written under the given name.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picture(name)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        AppRunner.waitFor(() -> true);
        // The app's copies start with akt_head_. The newest by modification time is taken as the
        // one just made, and >= lets a later-listed file win a tie.
        File[] copies = app.getFilesDir().listFiles((dir, file) -> file.startsWith("akt_head_"));
        File newest = copies[0];
        for (File copy : copies) {
            if (copy.lastModified() >= newest.lastModified()) {
                newest = copy;
            }
        }
        return newest.getAbsolutePath();
    }

    /** The digits the three wheels show. */
    private static String wheels(Activity activity, int... ids) {
        return wheels(activity.getWindow(), ids);
    }

    private static String wheels(Dialog dialog, int... ids) {
        return wheels(dialog.getWindow(), ids);
    }

    /**
     * Reads each wheel's selected index in the order given and joins them; for example, wheels at
     * 1, 6 and 0 give "160".
     */
    private static String wheels(Window window, int... ids) {
        StringBuilder digits = new StringBuilder();
        for (int id : ids) {
            digits.append(((CycleWheelView) window.findViewById(id)).getSelection());
        }
        return digits.toString();
    }

    /** Turns each wheel to its digit. */
    private static void turn(Activity activity, String digits, int... ids) {
        turn(activity.getWindow(), digits, ids);
    }

    private static void turn(Dialog dialog, String digits, int... ids) {
        turn(dialog.getWindow(), digits, ids);
    }

    /**
     * Digit i of the string goes to wheel i, and subtracting '0' turns the character into its
     * index; for example, "165" selects 1, 6 and 5. The string needs at least as many digits as
     * there are ids.
     */
    private static void turn(Window window, String digits, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ((CycleWheelView) window.findViewById(ids[i])).setSelection(digits.charAt(i) - '0');
        }
    }

    /**
     * The most recently shown dialog, which each edit step works on.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The OK button of the dialog on screen. */
    private static void confirm() {
        click(dialog().findViewById(R.id.akt_dialog_confirm));
    }

    /**
     * Read fresh on each call, so every assertion sees what the screens stored; it is null once
     * logged out.
     */
    private UserDto loginUser() {
        return new UserManager(app).getUser();
    }

    /**
     * All three fields are retyped before every submit, so an empty argument clears a field.
     */
    private static void register(Activity regist, String account, String pwd, String again) {
        type(regist, R.id.regist_account_et, account);
        type(regist, R.id.regist_pwd_et, pwd);
        type(regist, R.id.regist_pwd_again_et, again);
        click(regist, R.id.regist_btn);
    }

    /** xUtils drops a tap that comes within 300 ms of the one before, as no person taps. */
    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        // 350 ms clears that 300 ms window with room to spare.
        sleep(350);
        view.performClick();
        AppRunner.waitFor(() -> true);
    }

    /**
     * Compares against the latest toast only, so each check must follow the action that shows it.
     */
    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }
}
