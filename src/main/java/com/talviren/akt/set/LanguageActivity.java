/*
 * Lets the user pick one of ten languages, applies it to the app's resource configuration and
 * stores its index. init fills the row labels from the Language string array, then uses the stored
 * index to preselect a row without leaving the screen. A tap maps the row to an index and applies
 * it with the broadcast enabled. The index order in onClickEvent, the locale switch, the Language
 * array and the child order of languageGroup must all agree.
 */
package com.talviren.akt.set;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.util.PreferenceStore;
import com.alnevan.aktwear.R;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Language picker. The chosen index, 0 to 9, is stored under "com.talviren.akt.SHARE_LANGUAGE", and
 * SettingActivity uses it to look up the displayed name.
 */
@ContentView(R.layout.activity_language)
public class LanguageActivity extends BaseActivity {
    @ViewInject(R.id.language_rg)
    LinearLayout languageGroup;
    @ViewInject(R.id.chinese_rb)
    TextView chineseView;
    @ViewInject(R.id.chinese_tw_rb)
    TextView chineseTwView;
    @ViewInject(R.id.english_rb)
    TextView englishView;
    @ViewInject(R.id.french_rb)
    TextView frenchView;
    @ViewInject(R.id.german_rb)
    TextView germanView;
    @ViewInject(R.id.italian_rb)
    TextView italianView;
    @ViewInject(R.id.spanish_rb)
    TextView spanishView;
    @ViewInject(R.id.arabic_rb)
    TextView arabicView;
    @ViewInject(R.id.japanese_rb)
    TextView japaneseView;
    @ViewInject(R.id.korean_rb)
    TextView koreanView;

    private PreferenceStore preferenceStore = null;

    /**
     * Walks the children of parent and marks only the one at index as selected. For that child it
     * sets the matching locale, stores the index and updates the resources. With
     * isSendLanguageBroadcast false it returns right after the update, leaving later children
     * untouched. With true it broadcasts, sets RESULT_OK and goes back. Any exception, such as a
     * child that is not a TextView, is printed and swallowed.
     */
    private void setLanguageChecked(ViewGroup parent, int index, boolean isSendLanguageBroadcast) {
        try {
            int count = parent.getChildCount();
            Log.d(getClass().getCanonicalName(), "setChecked: count=" + count + ",position=" + index);
            for (int i = 0; i < count; i++) {
                TextView tv = (TextView)parent.getChildAt(i);
                if (i == index) {
                    tv.setSelected(true);

                    Configuration config = getResources().getConfiguration();
                    // An index outside 0 to 9 leaves the locale unchanged, but the index is still
                    // stored.
                    switch (index) {
                        case 0:
                            config.locale = Locale.SIMPLIFIED_CHINESE;
                            break;
                        case 1:
                            config.locale = Locale.TRADITIONAL_CHINESE;
                            break;
                        case 2:
                            config.locale = new Locale("en");
                            break;
                        case 3:
                            config.locale = Locale.KOREAN;
                            break;
                        case 4:
                            config.locale = Locale.JAPANESE;
                            break;
                        case 5:
                            config.locale = Locale.FRENCH;
                            break;
                        case 6:
                            config.locale = Locale.GERMAN;
                            break;
                        case 7:
                            config.locale = Locale.ITALIAN;
                            break;
                        case 8:
                            config.locale = new Locale("es");
                            break;
                        case 9:
                            config.locale = new Locale("ar");
                            break;
                    }

                    // Written on every call, including the preselect from init. That call rewrites
                    // the same value, or 0 when nothing was stored.
                    preferenceStore.put("com.talviren.akt.SHARE_LANGUAGE", index);
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    // The call from init only restores the choice. Broadcasting and going back
                    // happen only after a tap.
                    if (!isSendLanguageBroadcast) {
                        return;
                    }

                    sendLanguageBroadcast();
                    // With RESULT_OK, SettingActivity's onActivityResult finishes that screen as
                    // well once this one goes back.
                    setResult(RESULT_OK);
                    goBack();
                } else {
                    tv.setSelected(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendLanguageBroadcast() {
        Intent languageIntent = new Intent();
        // The broadcast carries only this action, with no extras.
        languageIntent.setAction("com.talviren.aktwear.LANGUAGE_RECEIVER");
        sendBroadcast(languageIntent);
    }

    /* 事件回调 */
    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    /**
     * Maps the tapped row to its language index. The simplified Chinese row has no case and keeps
     * the default 0. Korean and Japanese take 3 and 4, ahead of French. For example, tapping the
     * korean view gives 3, which selects child 3 of languageGroup and sets Locale.KOREAN.
     */
    @Event({R.id.chinese_rb, R.id.chinese_tw_rb, R.id.english_rb, R.id.french_rb, R.id.german_rb, R.id.italian_rb,
            R.id.spanish_rb, R.id.arabic_rb, R.id.japanese_rb, R.id.korean_rb})
    private void onClickEvent(View v) {
        int languageIndex = 0;
        switch (v.getId()) {
            case R.id.chinese_tw_rb:
                languageIndex = 1;
                break;
            case R.id.english_rb:
                languageIndex = 2;
                break;
            case R.id.korean_rb:
                languageIndex = 3;
                break;
            case R.id.japanese_rb:
                languageIndex = 4;
                break;
            case R.id.french_rb:
                languageIndex = 5;
                break;
            case R.id.german_rb:
                languageIndex = 6;
                break;
            case R.id.italian_rb:
                languageIndex = 7;
                break;
            case R.id.spanish_rb:
                languageIndex = 8;
                break;
            case R.id.arabic_rb:
                languageIndex = 9;
                break;
        }

        setLanguageChecked(languageGroup, languageIndex, true);
    }

    @Override
    public void init() {
        super.init();

        // Labels are assigned by array position, in the same index order as the locale switch.
        // Entries past index 9 are ignored, and a shorter array leaves the later rows with their
        // layout text.
        String[] names = getResources().getStringArray(R.array.Language);
        for (int i = 0; i < names.length; i++) {
            switch (i) {
                case 0:
                    chineseView.setText(names[i]);
                    break;
                case 1:
                    chineseTwView.setText(names[i]);
                    break;
                case 2:
                    englishView.setText(names[i]);
                    break;
                case 3:
                    koreanView.setText(names[i]);
                    break;
                case 4:
                    japaneseView.setText(names[i]);
                    break;
                case 5:
                    frenchView.setText(names[i]);
                    break;
                case 6:
                    germanView.setText(names[i]);
                    break;
                case 7:
                    italianView.setText(names[i]);
                    break;
                case 8:
                    spanishView.setText(names[i]);
                    break;
                case 9:
                    arabicView.setText(names[i]);
                    break;
            }
        }

        preferenceStore = PreferenceStore.getInstance(this);
        // A value of -1 is treated as nothing chosen yet; it selects index 0 without broadcasting.
        int languageIndex = preferenceStore.getInt("com.talviren.akt.SHARE_LANGUAGE");
        if (languageIndex == -1) {
            setLanguageChecked(languageGroup, 0, false);
        } else {
            setLanguageChecked(languageGroup, languageIndex, false);
        }
    }
}
