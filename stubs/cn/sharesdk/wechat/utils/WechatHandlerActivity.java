/*
 * Stand-in for ShareSDK's WeChat callback screen (cn.sharesdk.wechat.utils.WechatHandlerActivity),
 * which is not in the registries. No WeChat client talks to it in this build; the message comes
 * from the extras of the Intent that starts it, as set out below.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a WeChat request to a subclass, then finishes. The start Intent carries:
 * <ul>
 * <li>{@link #EXTRA_REQUEST}: {@link #REQUEST_GET} (WeChat asks this app for a message:
 * onGetMessageFromWXReq) or {@link #REQUEST_SHOW} (WeChat asks this app to show a message:
 * onShowMessageFromWXReq). Without it nothing is handed over.</li>
 * <li>{@link #EXTRA_TITLE}, {@link #EXTRA_DESCRIPTION}: the message's title and description.</li>
 * <li>{@link #EXTRA_EXT_INFO}: when present, the message carries a WXAppExtendObject with this
 * extInfo.</li>
 * </ul>
 */
public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_REQUEST = "wx_request";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";
    public static final String EXTRA_TITLE = "wx_title";
    public static final String EXTRA_DESCRIPTION = "wx_description";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String request = intent.getStringExtra(EXTRA_REQUEST);
        if (request != null) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = intent.getStringExtra(EXTRA_TITLE);
            msg.description = intent.getStringExtra(EXTRA_DESCRIPTION);
            if (intent.hasExtra(EXTRA_EXT_INFO)) {
                msg.mediaObject = new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO));
            }
            if (REQUEST_GET.equals(request)) {
                onGetMessageFromWXReq(msg);
            } else if (REQUEST_SHOW.equals(request)) {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    /** WeChat asks this app for a message. Does nothing unless overridden. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat asks this app to show a message. Does nothing unless overridden. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
