/*
 * Shows the current language name and links to the language, contact and about screens and to
 * logout. onResume refreshes the language label from the index that LanguageActivity stores. When
 * LanguageActivity returns RESULT_OK for request 100, this screen finishes too. The register call
 * in init is paired with unregister in onDestroy.
 */
package com.talviren.akt.set;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.util.DialogHelper;
import com.talviren.akt.util.PreferenceStore;
import com.alnevan.aktwear.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.language_tv)
    TextView languageText;

    private UserManager userStore = null;
    private DialogHelper dialogHelper = null;
    private PreferenceStore preferenceStore = null;
    private BaseActivity.Registration registration;
    /**
     * Loaded once in init from the same Language array that labels LanguageActivity's rows, and
     * indexed by the stored language index.
     */
    private String[] languageNames;

    /**
     * Maps the stored index to a name, and -1 shows the first entry. For example, a stored 3 shows
     * languageNames[3].
     */
    private void refreshLanguageText() {
        int position = preferenceStore.getInt("com.talviren.akt.SHARE_LANGUAGE");
        if (position == -1) {
            languageText.setText(languageNames[0]);
        } else {
            languageText.setText(languageNames[position]);
        }
    }

    /* 事件回调 */
    @Event({R.id.back_iv, R.id.language_lyt, R.id.contact_us_lyt, R.id.about_us_lyt, R.id.log_out_lyt })
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                goBack();
                break;
            case R.id.language_lyt:
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(new Intent(this, LanguageActivity.class), 100);
                break;
            case R.id.contact_us_lyt:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.about_us_lyt:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.log_out_lyt:
                dialogHelper.showDialog(R.layout.dialog_logout);
                dialogHelper.setDialogCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        UserDto user = userStore.getUser();
                        if (user != null) {
                            // With no stored user, confirming only closes the dialog. Otherwise
                            // the user is saved with isLogin set to 1 before the app manager logs
                            // out from this activity.
                            user.setIsLogin(1);
                            userStore.saveUser(user);
                            getAppManager().logout(SettingActivity.this);
                        }
                        dialogHelper.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void init() {
        super.init();

        preferenceStore = PreferenceStore.getInstance(this);
        languageNames = getResources().getStringArray(R.array.Language);
        userStore = new UserManager(this);
        dialogHelper = new DialogHelper(this);
        registration = register();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Finishing after a language change drops this screen, whose label and cached names
            // were loaded under the previous configuration.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregister(registration);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshLanguageText();
    }
}
