/*
 * Lets the user pick English or Simplified Chinese. A tap marks that row, applies the locale
 * through LanguageConfig and saves the language code under Const.LANGUAGE in the application's
 * preferences. It then sets mApp.language, reloads the screen texts and replaces this activity
 * with a new instance. onResume marks the row that matches mApp.language and reloads the texts.
 * The back icon and the back key both return to MainActivity on page 3.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.ui.KeyIvValue;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.Language;
import com.alnevan.aktwear.util.LanguageConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSetting extends BaseActivity {
    private TextView title;
    private KeyIvValue english, simChinese;
    /**
     * Every row that takes part in the single-choice marking; updateLanguageItemViews walks this
     * list.
     */
    private List<KeyIvValue> languageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because the click handlers and onResume read and write mApp.language and
        // mApp.sp.
        mApp = (MApp) getApplication();
        languageItems = new ArrayList<KeyIvValue>();
        setContentView(R.layout.activity_language_setting);
        findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LanguageSetting.this, MainActivity.class);
                intent.putExtra("CURRENT_PAGE", 3);
                ActivityUtil.backToActivity(LanguageSetting.this, intent);
                LanguageSetting.this.finish();
            }
        });
        title = (TextView) findViewById(R.id.tv_title);
        english = (KeyIvValue) findViewById(R.id.kiv_english);
        simChinese = (KeyIvValue) findViewById(R.id.kiv_simple_chinese);

        languageItems.add(english);
        languageItems.add(simChinese);

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLanguageItemViews(english);
                // English is applied with this activity as the context, while Simplified Chinese
                // below uses the application context.
                LanguageConfig.setLanguage(LanguageSetting.this, Locale.ENGLISH);
                // commit writes the preference synchronously, so the choice is stored before the
                // relaunch.
                mApp.sp.edit().putString(Const.LANGUAGE, Language.en.value).commit();
                updateLanguage(Language.en);
                // Relaunches this screen so it inflates with the new locale, in place of this one.
                startActivity(new Intent(LanguageSetting.this, LanguageSetting.class));
                finish();
            }
        });

        simChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLanguageItemViews(simChinese);
                LanguageConfig.setLanguage(LanguageSetting.this.getApplicationContext(), Locale.SIMPLIFIED_CHINESE);
                mApp.sp.edit().putString(Const.LANGUAGE, Language.zh.value).commit();
                updateLanguage(Language.zh);
                startActivity(new Intent(LanguageSetting.this, LanguageSetting.class));
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only en and zh (zh_CN, the stored default, is the same language) are handled. Any other
        // value leaves no item marked, but the texts are still refreshed.
        switch (mApp.language) {
            case en:
                updateLanguageItemViews(english);
                break;
            case zh:
            case zh_CN:
                updateLanguageItemViews(simChinese);
                break;
        }
        updateLanguage(mApp.language);

    }

    /**
     * Clears every row to 0, then sets only the chosen one to 1, so exactly one row in the list is
     * marked.
     */
    private void updateLanguageItemViews(KeyIvValue seleted) {
        for (KeyIvValue kiv : languageItems) {
            kiv.setValue(0);
        }
        seleted.setValue(1);
    }

    /**
     * Texts are read again from resources, so they follow the locale in effect. onResume calls
     * this with the current mApp.language, which writes back the same value.
     */
    private void updateLanguage(Language language) {
        mApp.language = language;
        title.setText(getResources().getString(R.string.title_activity_language_setting));
        english.setKey(getString(R.string.english));
        simChinese.setKey(getString(R.string.simple_chinese));
    }

    @Override
    public void onBackPressed() {
        // Not calling super skips the inherited back handling; this matches the back icon and
        // returns to MainActivity on page 3.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("CURRENT_PAGE", 3);
        ActivityUtil.backToActivity(this, intent);
        finish();
    }
}
