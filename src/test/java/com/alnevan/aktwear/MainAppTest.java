package com.alnevan.aktwear;

import static com.alnevan.aktwear.AppRunner.click;
import static com.alnevan.aktwear.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.view.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

import aktserver.AktServer;

/**
 * The main app against a server stand-in of its own for each test, and the steps its tests share:
 * the watch the phone knows, the way a person logs in and moves through the screens, and what
 * another client of the server does.
 */
public abstract class MainAppTest {
    /** The address of the watch the phone knows. */
    protected static final String MAC = "00:11:22:33:44:55";

    protected AktServer server;
    protected MApp app;

    @Before
    public void startServer() throws Exception {
        server = AktServer.start(0);
        app = (MApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The guide was seen on an earlier run; the process starts again, on the server stand-in. */
    protected void restartPastTheGuide() {
        app.sp.edit().putBoolean(Const.IS_FIRST_LOGIN, false).commit();
        AppRunner.restart(server.getUrl());
    }

    /** The name the watch is stored under. */
    protected String watchName() {
        return "M1 watch";
    }

    /** The phone knows an M1 watch at MAC, as after binding it. */
    protected void storeWatch() {
        DeviceInfo watch = new DeviceInfo("M1", watchName(), "now");
        watch.setMacAddress(MAC);
        app.deviceDao.insert(watch);
        app.sp.edit().putString("device_address", MAC).commit();
    }

    // ---- the way a person moves through the screens ----

    /** The tap on the app's icon in the launcher. */
    protected Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, AppRunner.launchers().get(0)));
    }

    /** Starts the app from the launcher; the splash opens the login screen. */
    protected Activity login() {
        Activity login = AppRunner.launch(launcher(), 3);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Logs a user of the server in on this phone, which knows the watch; registers the user first
     * when name is given.
     */
    protected Activity loggedInMain(String phone, String pwd, String name) throws Exception {
        if (name != null) {
            registerOnServer(phone, pwd, name);
        }
        storeWatch();
        Activity login = login();
        typeLogin(login, phone, pwd);
        assertEquals(MainActivity.class.getName(), nextScreen());
        Activity main = AppRunner.follow(login, 1);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    protected static void typeLogin(Activity login, String phone, String pwd) {
        type(login, R.id.email, phone);
        type(login, R.id.password, pwd);
        click(login, R.id.sign_in_button);
    }

    /** Waits, in real time too, for the screen the app opens next; returns its class name. */
    protected String nextScreen() {
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).peekNextStartedActivity().getComponent().getClassName();
    }

    protected static Activity settings(Activity main) {
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.tab_item_4).performClick();
        return AppRunner.follow(main, 1);
    }

    protected static Activity open(Activity from, int id) {
        click(from, id);
        return AppRunner.follow(from, 1);
    }

    // ---- what another client of the server does ----

    protected String registerOnServer(String phone, String pwd, String name) throws Exception {
        String regID = post("001_002_000", "{\"MobileNo\":\"" + phone + "\",\"Pwd\":\"" + pwd + "\"}").get("RegID").getAsString();
        post("001_003_000", "{\"RegID\":\"" + regID + "\",\"NickName\":\"" + name + "\",\"Gender\":\"1\",\"Height\":\"170\",\"Weight\":\"60\",\"Birthday\":\"1990-01-01\"}");
        return regID;
    }

    /** The user as the server's login answers it. */
    protected JsonObject login(String phone, String pwd) throws Exception {
        return post("001_001_000", "{\"MobileNo\":\"" + phone + "\",\"Pwd\":\"" + pwd + "\"}");
    }

    /** Sends the command with the user to the server stand-in; returns the user of its reply. */
    protected JsonObject post(String command, String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        c.setDoOutput(true);
        String body = "data=" + URLEncoder.encode("{\"command\":\"" + command + "\",\"parameter\":{\"user\":" + user + "}}", "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            return reply.getAsJsonObject("parameter").getAsJsonObject("user");
        }
    }

    /** The Bluetooth base UUID with the given short id. */
    protected static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
