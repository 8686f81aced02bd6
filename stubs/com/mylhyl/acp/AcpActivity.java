/*
 * Stand-in for AndroidAcp (com.mylhyl.acp, a run-time permission library): the invisible activity
 * that asks the user for the permissions of one request and hands the answer back to Acp, so the
 * calling screens need not forward onRequestPermissionsResult. Needs a manifest entry with a
 * translucent theme.
 */
package com.mylhyl.acp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

public class AcpActivity extends Activity {
    private static final int REQUEST_CODE = 0x41;

    private AcpOptions options = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = Acp.getInstance(this).current();
        if (options == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Recreated while Android's permission dialog is up; its answer still comes here.
            return;
        }
        final List<String> missing = Acp.getInstance(this).missing(options.permissions);
        if (missing.isEmpty()) {
            done(missing);
        } else if (options.rationalMessage != null && needsRationale(missing)) {
            new AlertDialog.Builder(this)
                    .setMessage(options.rationalMessage)
                    .setCancelable(false)
                    .setPositiveButton(options.rationalButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(missing);
                        }
                    })
                    .show();
        } else {
            ask(missing);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final List<String> denied = Acp.getInstance(this).missing(options.permissions);
        if (!denied.isEmpty() && options.deniedMessage != null && refusedForGood(denied)) {
            // "Don't ask again": only the app's settings can grant it now.
            new AlertDialog.Builder(this)
                    .setMessage(options.deniedMessage)
                    .setCancelable(false)
                    .setNegativeButton(options.deniedCloseButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            done(denied);
                        }
                    })
                    .setPositiveButton(options.deniedSettingButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                            done(denied);
                        }
                    })
                    .show();
        } else {
            done(denied);
        }
    }

    private void ask(List<String> missing) {
        requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * True when Android would explain at least one of them, i.e. it was refused before but not
     * for good.
     */
    private boolean needsRationale(List<String> permissions) {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when Android would no longer ask for at least one of the refused permissions.
     */
    private boolean refusedForGood(List<String> denied) {
        for (String permission : denied) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void done(List<String> denied) {
        finish();
        Acp.getInstance(this).onResult(denied);
    }
}
