/*
 * Shows a static contact screen from its layout; the only wired action is the back button, which
 * calls goBack, and init only runs the base setup.
 */
package com.talviren.akt.set;

import android.view.View;

import com.talviren.akt.base.BaseActivity;
import com.alnevan.aktwear.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_contact)
public class ContactActivity extends BaseActivity {
    /* 事件回调 */
    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    @Override
    public void init() {
        super.init();
    }
}
