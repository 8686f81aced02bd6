/*
 * Receives posted notifications, logs their package, ticker, title and text, and forwards an alert
 * to the connected device through the Service4Ble held by MApp. The package picks a category, and
 * each category is acted on only when its alert flag in the app preferences is true, with false as
 * the default. Calendar and other apps send a count of 1, and SMS sends the message count parsed
 * from the title. Calls send a 20-byte frame holding the digits of the newest unread missed call.
 * mApp is set in onCreate, which the system runs before delivering any notification.
 */
package com.alnevan.aktwear;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationListener extends NotificationListenerService {
	static final Logger logger = LoggerFactory.getLogger(NotificationListener.class);
	private Context context;
	private MApp mApp;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mApp = (MApp) context.getApplicationContext();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onNotificationPosted(StatusBarNotification sbn) {
		String pack = sbn.getPackageName();
		CharSequence tickerText = sbn.getNotification().tickerText;
		String ticker = tickerText == null ? "" : tickerText.toString();
		Bundle extras = sbn.getNotification().extras;
		// Title and text come from the notification extras; a missing text becomes the string
		// "null" and is used only for logging.
		String title = extras.getString("android.title");
		String text = extras.getCharSequence("android.text") == null ? "null" : extras.getCharSequence("android.text")
				.toString();
		logger.debug("hello notification");
		logger.debug("Package={}", pack);
		logger.debug("Ticker={}", ticker);
		logger.debug("Title={}", title);
		logger.debug("Text={}", text);

		APPS apps = APPS.getInstance(pack);
		// Count sent to the device when no count is parsed from the title.
		int notify = 1;

		switch (apps) {
		case CALENDAR:
			if (mApp.sp.getBoolean(Const.IS_CALENDER_ALERT, false)) {
				mApp.getsBle().sendSMSmsg(notify);
			}
			break;
		case MMS:
			String substring = null;
			if (mApp.sp.getBoolean(Const.IS_SMS_ALERT, false)) {
				// For a title ending "(3条新消息)", the text between the first "(" and ")" with the
				// suffix removed is "3", so notify = 3. Any other text there, or no ")" after the
				// "(", leaves notify at 1.
				boolean contains = title.contains("(");//短信条数提示
				if (contains) {
					int s = title.indexOf("(")+1;
					int e  = title.indexOf(")");
					substring = e < s ? "" : title.substring(s, e);
					substring = substring.replace("条新消息", "");
					try {
						notify = Integer.valueOf(substring);
					} catch (NumberFormatException ex) {
						notify = 1;
					}
				}
				mApp.getsBle().sendSMSmsg(notify);
			}
			break;
		case TELECOM:
			if (mApp.sp.getBoolean(Const.IS_PHONE_ALERT, false)) {
				// A fixed 20-byte frame: two leading bytes, then up to 18 digit values.
				byte callMsg[] = new byte[20];
				String number = readMissCallNumber(context);
				char[] numbers = {};
				if (number != null) {
					numbers = number.toCharArray();
				}
				// digits of the number go from index 2 on
				for (int i = 0, j = 2; i < numbers.length && j < callMsg.length; i++) {
					// Characters that are not digits, such as "+", "-" or spaces, are skipped, so
					// "+1 23" puts 1, 2 and 3 at indices 2 to 4 and leaves the rest 0.
					int digit = Character.digit(numbers[i], 10);
					if (digit < 0) {
						continue;
					}
					callMsg[j++] = (byte) digit;
				}
				// With no unread missed call the number is null, and the zero-filled frame is sent
				// as it is.
				callMsg[0] = 0;
				callMsg[1] = 0;
				mApp.getsBle().sendCallMsg(callMsg);
			}
			break;
		case OTHERS:
			if (mApp.sp.getBoolean(Const.IS_OTHER_MSG_ALERT, false)) {
				mApp.getsBle().sendSMSmsg(notify);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		logger.debug("Notification Removed");
	}

	public void getDefaultMms() {
	}

	/*
	 * Number of the latest unread missed call: type=3 and new=1
	 */
	private String readMissCallNumber(Context context) {
		String number = null;
		Cursor missedCallCruse = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.TYPE, CallLog.Calls.NUMBER }, " type=? and new=?", new String[] { "3", "1" }, "date desc");
		// Rows are sorted newest first, so the first row is the latest; with no rows the method
		// returns null.
		if (missedCallCruse.moveToNext()) {
			int index = missedCallCruse.getColumnIndex(CallLog.Calls.NUMBER);
			number = missedCallCruse.getString(index);
		}
		missedCallCruse.close();
		return number;
	}
}
