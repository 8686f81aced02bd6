/*
 * Drives the account screens as a user would, from registering and logging in to resetting a
 * password, editing the profile and logging out. Each outcome is checked in the app, through its
 * preferences, the user and alarm DAOs and its cached user and targets, and on the server, by
 * logging in or uploading as a second HTTP client. Each test puts its accounts, targets and avatar
 * on the server before it opens a screen, so whatever the app shows or stores must have come from
 * the server's replies. The helpers at the bottom read field errors, fill forms, answer the latest
 * dialog and send raw requests to the server.
 */
package com.alnevan.aktwear.view;

import static com.alnevan.aktwear.AppRunner.click;
import static com.alnevan.aktwear.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevan.aktwear.AppRunner;
import com.alnevan.aktwear.MainAppTest;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.AlarmInfoDaoImp;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The account jobs of the main app, run from its launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends MainAppTest {
    @Before
    public void setUp() {
        // Each test starts from a freshly restarted app, so no user, screen or preference from an
        // earlier test carries over.
        restartPastTheGuide();
    }

    @Test
    public void registerFillsStepTwoAndOpensMain() throws Exception {
        // An account that already holds this phone, so the phone_exist toast further down can only
        // come from the server's answer.
        registerOnServer("13800000009", "secret9", "Taken");
        Activity register = open(login(), R.id.register_button);
        // Five digits and five letters fail both form checks, so the click below only sets field
        // errors and sends nothing.
        fill(register, "12345", "abcde");
        click(register, R.id.sign_in_button);
        assertEquals(register.getString(R.string.error_invalid_phone), error(register, R.id.phone));
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.password));
        fill(register, "13800000009", "secret1");
        click(register, R.id.sign_in_button);
        // The form is valid now but the phone is taken, so the toast is awaited, because it
        // appears only after the server replies.
        AppRunner.waitFor(() -> register.getString(R.string.phone_exist).equals(ShadowToast.getTextOfLatestToast()));

        fill(register, "13800000001", "secret1");
        click(register, R.id.sign_in_button);
        // A new number passes, and step two shows only once the server has accepted the
        // registration.
        AppRunner.waitFor(() -> register.findViewById(R.id.register_step_2).getVisibility() == View.VISIBLE);
        click(register, R.id.account_name);
        editDialog("Ann", null);
        click(register, R.id.account_sex);
        // The second item of the sex list, which the assertion below expects to be stored as
        // gender "0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(register, R.id.account_height);
        editDialog("170", null);
        click(register, R.id.account_weight);
        editDialog("60", null);
        click(register, R.id.account_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the server later reports
        // 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(register, R.id.account_email);
        editDialog("ann@example.com", null);
        click(register, R.id.account_address);
        // Only the address dialog takes a second value, the city.
        editDialog("Zhejiang", "Hangzhou");
        click(register, R.id.sign_in_button);

        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("Ann", app.getUserInfo().getNickName());
        assertEquals("0", app.getUserInfo().getGender());
        // A login as another client shows what the server stored, apart from anything the app
        // keeps in memory.
        JsonObject user = login("13800000001", "secret1");
        assertEquals("Ann", user.get("NickName").getAsString());
        assertEquals("1990-05-06", user.get("Birthday").getAsString());

        // After a restart the profile must come from the local user table, looked up by the
        // current_user preference.
        AppRunner.restart(server.getUrl());
        UserInfo stored = new UserInfoDaoImp(app).getUser(app.sp.getString("current_user", null));
        assertEquals("Ann", stored.getNickName());
        assertEquals("ann@example.com", stored.getEmail());
    }

    @Test
    public void loginStoresTheServersUserTargetsAlarmsAndAvatar() throws Exception {
        // The user, the targets and the avatar are all on the server before the app logs in, so
        // every value checked below must have been fetched.
        String regID = registerOnServer("13800000002", "secret2", "Bob");
        post("001_011_000", "{\"RegID\":\"" + regID + "\",\"stepTarget\":9000,\"distanceTarget\":5000,\"calorieTarget\":400}");
        upload(regID, "13800000002", new byte[]{1, 2, 3, 4});
        Activity login = login();

        // An empty phone stops at the required-field error, before any request.
        typeLogin(login, "", "secret2");
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.email));
        typeLogin(login, "13800000002", "wrongpw");
        // A wrong password reaches the server, and its refusal shows as a toast.
        AppRunner.waitFor(() -> login.getString(R.string.error_name_or_pwd).equals(ShadowToast.getTextOfLatestToast()));
        typeLogin(login, "13800000002", "secret2");

        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals(regID, app.sp.getString("current_user", null));
        assertEquals("Bob", new UserInfoDaoImp(app).getUser(regID).getNickName());
        // The four alarm rows and the 9000-step target come from the login reply, not from local
        // defaults.
        assertEquals(4, new AlarmInfoDaoImp(app).getAlarms(regID).size());
        assertEquals(9000, app.targetDao.getTargetInfo(regID).getStep());
        // The avatar is fetched after the main screen opens, so its local path is awaited instead
        // of being read at once.
        AppRunner.waitFor(() -> app.sp.getString("profile_local_path", null) != null);
    }

    @Test
    public void resetPasswordWithTheSmsCodeThenLogIn() throws Exception {
        registerOnServer("13800000003", "secret3", "Cai");
        Activity forget = open(login(), R.id.forget_pwd);
        type(forget, R.id.phone, "13800000003");
        click(forget, R.id.bt_get_auth_code);
        // The server records the SMS code it would send, and the test reads it back to type it in
        // as the user would.
        AppRunner.waitFor(() -> server.lastAuthCode("13800000003") != null);
        type(forget, R.id.password, "newpass3");
        type(forget, R.id.password_confirm, "newpass3");
        type(forget, R.id.et_auth_code, server.lastAuthCode("13800000003"));
        // The reset control is found by its text by the helper below.
        resetButton(forget).performClick();

        assertEquals(LoginActivity.class.getName(), nextScreen());
        // A successful reset leads back to the login screen, where only the new password is tried.
        Activity login = AppRunner.follow(forget, 1);
        typeLogin(login, "13800000003", "newpass3");
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void profileEditsAndAvatarReachTheServer() throws Exception {
        Activity main = loggedInMain("13800000004", "secret4", "Dan");
        Activity profile = open(settings(main), R.id.kv_set_account);

        click(profile, R.id.kv_name);
        editDialog("Daniel", null);
        // The new name must reach both the server and the local table, and both are awaited
        // because the save runs after the dialog closes.
        AppRunner.waitFor(() -> "Daniel".equals(loginQuietly("13800000004", "secret4").get("NickName").getAsString()));
        AppRunner.waitFor(() -> "Daniel".equals(new UserInfoDaoImp(app).getUser(app.sp.getString("current_user", null)).getNickName()));

        click(profile, R.id.kv_profile);
        // Item 0 of the photo dialog starts a picker; feeding a content URI back makes the screen
        // ask for a crop next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 30 by 30 bitmap in the data extra; the screen uploads it, and
        // the server's login reply then has a photo field.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        AppRunner.waitFor(() -> profile.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loginQuietly("13800000004", "secret4").has("photo"));
    }

    @Test
    public void logoutLeavesNoCachedUserForTheNextLogin() throws Exception {
        Activity main = loggedInMain("13800000005", "secret5", "Eve");
        // A second account whose 12000-step target exists only on the server.
        String other = registerOnServer("13800000006", "secret6", "Fay");
        post("001_011_000", "{\"RegID\":\"" + other + "\",\"stepTarget\":12000,\"distanceTarget\":6000,\"calorieTarget\":500}");

        Activity login = open(settings(main), R.id.btn_exit);
        assertTrue(login instanceof LoginActivity);
        typeLogin(login, "13800000006", "secret6");
        assertEquals(MainActivity.class.getName(), nextScreen());

        // The user and the targets must now belong to the second account; anything cached from the
        // first login would fail these checks.
        assertEquals(other, app.getUserInfo().getRegID());
        assertEquals(other, app.getTargetInfo().getUserID());
        assertEquals(12000, app.getTargetInfo().getStep());
    }

    // ---- the way a person moves through the screens ----

    private static String error(Activity activity, int id) {
        // Null when the field shows no error, so a missing error never equals an expected message.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The same password goes into both fields, so only the phone and password rules decide the
     * outcome.
     */
    private static void fill(Activity register, String phone, String pwd) {
        type(register, R.id.phone, phone);
        type(register, R.id.password, pwd);
        type(register, R.id.password_confirm, pwd);
    }

    /**
     * Acts on the latest alert dialog; city is typed only when it is not null.
     */
    private static void editDialog(String value, String city) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_account_value)).setText(value);
        if (city != null) {
            ((EditText) dialog.findViewById(R.id.et_account_city)).setText(city);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> true);
    }

    private static View resetButton(Activity forget) {
        View found = null;
        // Every touchable view is checked, the last one whose text equals the reset string is
        // kept, and the assertion fails when there is none.
        for (View v : forget.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && forget.getString(R.string.reset_pw).contentEquals(((TextView) v).getText())) {
                found = v;
            }
        }
        assertNotNull(found);
        return found;
    }

    // ---- what another client of the server does ----

    private JsonObject loginQuietly(String phone, String pwd) {
        // Checked failures are rethrown unchecked so the login can sit inside the waitFor lambdas
        // above.
        try {
            return login(phone, pwd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void upload(String regID, String phone, byte[] picture) throws Exception {
        // The query names the user and the phone that the picture belongs to.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/profileUpload?userID=" + regID + "&Phone=" + phone).openConnection();
        c.setDoOutput(true);
        // The body is one multipart part built by hand: the boundary line, the part headers and a
        // blank line, then the raw bytes, then the closing boundary with two trailing dashes.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        // The body stream is closed by try-with-resources before the response code is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"head.png\"; filename=\"head.png\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(picture);
            out.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
        }
        // Only a 200 counts; the login test waits for this avatar to show up as a local path.
        assertEquals(200, c.getResponseCode());
    }
}
