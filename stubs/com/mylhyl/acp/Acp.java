/*
 * Stand-in for AndroidAcp (com.mylhyl.acp, a run-time permission library): the entry point the
 * talviren screens call. It checks the permissions for real and asks the user for the missing
 * ones through AcpActivity, one request at a time.
 */
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Acp {
    private static Acp instance = null;

    private final Context context;

    /**
     * Requests waiting for an answer; the first one is being asked.
     */
    private final LinkedList<Request> requests = new LinkedList<>();

    private Acp(Context context) {
        this.context = context;
    }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Calls onGranted at once when every permission is granted; otherwise asks the user and
     * calls onGranted or onDenied with the refused ones. On the main thread.
     */
    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = missing(options.permissions);
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 permissions are granted at install; what is missing stays missing.
            listener.onDenied(missing);
        } else {
            requests.add(new Request(options, listener));
            if (requests.size() == 1) {
                ask();
            }
        }
    }

    List<String> missing(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * The options of the request being asked, or null.
     */
    AcpOptions current() {
        Request request = requests.peek();
        return request == null ? null : request.options;
    }

    /**
     * AcpActivity is done with the current request; denied lists what is still refused.
     */
    void onResult(List<String> denied) {
        Request request = requests.poll();
        if (request != null) {
            if (denied.isEmpty()) {
                request.listener.onGranted();
            } else {
                request.listener.onDenied(denied);
            }
        }
        if (!requests.isEmpty()) {
            ask();
        }
    }

    private void ask() {
        context.startActivity(new Intent(context, AcpActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static class Request {
        final AcpOptions options;
        final AcpListener listener;

        Request(AcpOptions options, AcpListener listener) {
            this.options = options;
            this.listener = listener;
        }
    }
}
