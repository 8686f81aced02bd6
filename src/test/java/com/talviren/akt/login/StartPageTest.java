/*
 * Robolectric tests launch StartPageActivity in different stored states and check which activity
 * it starts next. nextScreen clears any queued start, builds the activity and waits through
 * AppRunner until a start is queued, then returns that class name. Within a test, preferences and
 * the saved user carry over between launches, so each step builds on the state the previous one
 * left.
 */
package com.talviren.akt.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alnevan.aktwear.AppRunner;
import com.talviren.akt.MainActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.type.MyBoolean;
import com.talviren.akt.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The second tree's start page: the language it applies and where it goes. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    private static final String FIRST_OPEN = "com.talviren.akt.SHARE_FIRST_OPEN";
    private static final String LANGUAGE = "com.talviren.akt.SHARE_LANGUAGE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunDerivesTheLanguageAndOpensTheGuideThenASavedLanguageIsApplied() {
        // Nothing is stored yet, so the start page is expected to open the guide and to write
        // language index 2 itself.
        assertEquals(GuideActivity.class.getName(), nextScreen());
        assertEquals(2, PreferenceStore.getInstance(app).getInt(LANGUAGE));

        // Only the side effect of this launch matters: the stored index 0 must be applied to the
        // app configuration as "zh".
        PreferenceStore.getInstance(app).put(LANGUAGE, 0);
        nextScreen();
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aLoginUserGoesToMainOrToTheProfileAndNoUserToLogin() {
        // Marking the first open as done skips the guide, and with no saved user the route is
        // login.
        PreferenceStore.getInstance(app).put(FIRST_OPEN, MyBoolean.YES.getValues());
        assertEquals(LoginActivity.class.getName(), nextScreen());

        UserDto user = new UserDto();
        user.setAccount("ann");
        // isLogin is an int, so the flag's string value is parsed.
        user.setIsLogin(Integer.parseInt(MyBoolean.YES.getValues()));
        new UserManager(app).saveUser(user);
        // A logged-in user without perfectInfo is sent to complete the profile.
        assertEquals(PerfectProfileActivity.class.getName(), nextScreen());

        user.setPerfectInfo(true);
        new UserManager(app).saveUser(user);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    /** Opens the start page from the launcher and returns the screen it goes to. */
    private String nextScreen() {
        // Without this, peek could see a start left over from the previous launch.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartPageActivity.class).setup();
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent it returns.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
