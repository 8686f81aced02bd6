/*
 * Splash screen that first applies the app language, then after a two-second delay routes to the
 * next screen. The route depends on whether the app was opened before and on the state of the
 * stored user. The first-open flag and the user are read once here and captured by the timer task,
 * so changes made during the delay are not seen. Language indexes 0 to 9 mean the same locales in
 * the saved-index switch and in the device-locale detection, so both must change together. Each
 * jump finishes this activity, so the splash is not left on the back stack.
 */
package com.talviren.akt.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.talviren.akt.MainActivity;
import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.util.PreferenceStore;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.type.MyBoolean;
import com.alnevan.aktwear.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_start_page)
public class StartPageActivity extends BaseActivity {
    private void jumpTo(Class<?> cls){
        Intent intent = new Intent();
        intent.setClass(this,cls);
        startActivity(intent);
        // The slide animation is set right after startActivity so that it covers this transition.
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        finish();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        final String firstOpen = PreferenceStore.getInstance(this).getString("com.talviren.akt.SHARE_FIRST_OPEN");
        final UserDto user = new UserManager(this).getUser();
        int language = PreferenceStore.getInstance(this).getInt("com.talviren.akt.SHARE_LANGUAGE");

        // A stored index overrides the resource locale for this process, and updateConfiguration
        // must follow the assignment for resources to use it. An index outside 0 to 9 leaves the
        // locale as it was but still updates.
        if(language != -1){
            Configuration configuration = getResources().getConfiguration();
            switch (language){
                case 0: configuration.locale = Locale.SIMPLIFIED_CHINESE;break;
                case 1: configuration.locale = Locale.TRADITIONAL_CHINESE;break;
                case 2: configuration.locale = new Locale("en");break;
                case 3: configuration.locale = Locale.KOREAN;break;
                case 4: configuration.locale = Locale.JAPANESE;break;
                case 5: configuration.locale = Locale.FRENCH;break;
                case 6: configuration.locale = Locale.GERMAN;break;
                case 7: configuration.locale = Locale.ITALIAN;break;
                case 8: configuration.locale = new Locale("es");break;
                case 9: configuration.locale = new Locale("ar");break;
            }
            getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
        }else{
            // With -1, the index comes from the device locale. Country is tested first, so zh-CN
            // gives 0 and zh-TW gives 1; then the language code, so fr-CA gives 5. If nothing
            // matches, -1 is stored and detection runs again next launch. A detected index is
            // saved but not applied to the configuration in this run.
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            String siLanguage = locale.getLanguage();
            if("CN".equals(country)){
                language = 0;
            }else if("TW".equals(country)){
                language = 1;
            }else if("en".equals(siLanguage)){
                language = 2;
            }else if("ko".equals(siLanguage)){
                language = 3;
            }else if("ja".equals(siLanguage)){
                language = 4;
            }else if("fr".equals(siLanguage)){
                language = 5;
            }else if("de".equals(siLanguage)){
                language = 6;
            }else if("it".equals(siLanguage)){
                language = 7;
            }else if("es".equals(siLanguage)){
                language = 8;
            }else if("ar".equals(siLanguage)){
                language = 9;
            }

            PreferenceStore.getInstance(this).put("com.talviren.akt.SHARE_LANGUAGE",language);

            Log.d(this.getClass().getCanonicalName(), "initWidget: position="+language+",country="+country+",language=" + siLanguage);
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Only the YES value counts as opened before; a missing flag or any other value
                // goes to the guide. A stored user with a complete profile goes to the main
                // screen, one with an incomplete profile goes to profile completion, and no user
                // goes to login.
                if(firstOpen!=null&& MyBoolean.YES.getValues().equals(firstOpen)){
                    if(user!=null&&user.isPerfectInfo()){
                        jumpTo(MainActivity.class);
                    }else if(user!=null&&!user.isPerfectInfo()){
                        jumpTo(PerfectProfileActivity.class);
                    }else{
                        jumpTo(LoginActivity.class);
                    }
                }else{
                    jumpTo(GuideActivity.class);
                }
            }
        };
        Timer timer = new Timer();
        // The task runs on the Timer's own thread after 2000 ms.
        timer.schedule(timerTask,2000L);
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process rather than only the splash, so the scheduled jump never
        // fires.
        System.exit(0);
    }
}
