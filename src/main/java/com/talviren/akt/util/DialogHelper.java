package com.talviren.akt.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alnevan.aktwear.R;

/**
 * 对话框
 * One dialog at a time: showDialog puts the given layout above a Cancel and an OK button
 * (akt_dialog_frame). Cancel closes it; OK calls the DialogCallback, which closes it with dismiss
 * when the input is accepted, or leaves it open.
 */
public class DialogHelper {

    private Activity activity;
    private Dialog dialog = null;
    private DialogCallback callback = null;

    public interface DialogCallback {
        void onConfirm();
    }

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closes any dialog still open, shows the new one and returns the view inflated from layout,
     * for finding its fields. The callback is cleared; set it with setDialogCallback.
     */
    public View showDialog(int layout) {
        dismiss();
        callback = null;

        View frame = LayoutInflater.from(activity).inflate(R.layout.akt_dialog_frame, null);
        ViewGroup content = (ViewGroup) frame.findViewById(R.id.akt_dialog_content);
        View contentView = LayoutInflater.from(activity).inflate(layout, content, false);
        content.addView(contentView);

        frame.findViewById(R.id.akt_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        frame.findViewById(R.id.akt_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        dialog.show();
        // 85% of the screen width.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        return contentView;
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Closes the dialog; nothing happens when none is open.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
