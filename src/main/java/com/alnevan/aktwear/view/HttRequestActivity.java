/*
 * Base activity for screens that talk to the server. Its onCreate prepares the DAOs, the ANKATER
 * private preferences, the application's UserInfo and a shared progress dialog. Subclasses pass a
 * JSON string to volleyRequest, which checks the network and sends it through the application's
 * sendHttpPost. The reply then goes to the subclass's onServerResponse, or a failure to
 * onServerErrorResponse. Subclasses must call super.onCreate before they use sp, userInfo or pd.
 */
package com.alnevan.aktwear.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.dao.AlarmInfoDao;
import com.alnevan.aktwear.db.dao.AlarmInfoDaoImp;
import com.alnevan.aktwear.db.dao.UserInfoDao;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.UserInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttRequestActivity extends Activity {
    /**
     * Send time of the latest request. All requests share it, so overlapping calls log the cost
     * from the most recent send.
     */
    private long t1;

    public AlarmInfoDao alarmDao;
    public UserInfoDao userDao;
    public MApp mApp;
    public SharedPreferences sp;
    protected UserInfo userInfo;
    public ProgressDialog pd;
    /**
     * Named after this base class, so subclasses log under the same name.
     */
    public Logger logger = LoggerFactory.getLogger(HttRequestActivity.class.getName());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userDao = new UserInfoDaoImp(this);
        alarmDao = new AlarmInfoDaoImp(this);
        sp = getSharedPreferences("ANKATER", MODE_PRIVATE);
        mApp = (MApp) getApplication();
        userInfo = mApp.getUserInfo();
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.wait));

    }

    public void showProgress(String msg) {
        pd.setMessage(msg);
        pd.show();
    }

    public void dismissProgress() {
        pd.dismiss();
    }


    public final int REQUEST_TYPE_MSG = 0;
    public final int REQUEST_TYPE_FILE_UP_LOAD = 1;

    public void volleyRequest(final String msg, boolean isShowProgress) {
        // Offline: a toast is shown and any progress dialog is closed, but neither callback runs,
        // so the subclass gets no reply for this message.
        if (!isConnect(this)) {
            Toast.makeText(this, this.getString(R.string.internet_enable), Toast.LENGTH_LONG).show();
            this.dismissProgress();
        } else {

            logger.trace("http request msg:{}", msg);

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Elapsed milliseconds since t1, widened to float for the log.
                    float t2 = System.currentTimeMillis() - t1;
                    logger.trace("http response cost time {}ms||{}", t2, response);
                    // The subclass handles the reply before the progress dialog closes; on error
                    // the dialog closes first.
                    onServerResponse(response);
                    dismissProgress();
                }
            };
            Response.ErrorListener errListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    onServerErrorResponse(error);
                }
            };

            mApp.getsBle().sendHttpPost(msg, listener, errListener);
            // t1 is taken after the send call, and the progress dialog is shown after that only
            // when isShowProgress is true.
            t1 = System.currentTimeMillis();
            if (isShowProgress) {
                this.showProgress(this.getString(R.string.data_uploading));
            }
        }
    }


    /**
     * Counts as connected only when an active network exists, reports itself connected and is in
     * the CONNECTED state. Any exception while querying is printed and treated as offline.
     */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Package-private, so only subclasses in this package can implement these callbacks.
     */
    abstract void onServerErrorResponse(VolleyError error);

    abstract void onServerResponse(final String responseMsg);

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

}
