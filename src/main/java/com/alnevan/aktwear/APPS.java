package com.alnevan.aktwear;

enum APPS {
    /**
     * 短信
     */
    MMS("com.android.mms"),
    /**
     * 日历
     */
    CALENDAR("com.android.calendar"),
    /**
     * 电话
     */
    TELECOM("com.android.server.telecom"),
    /**
     * 其他信息
     */
    OTHERS("OTHERS");

    private String packageName;

    APPS(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Matches the MMS, calendar and telecom package names. Every other name, null included, gives
     * OTHERS, and a null argument cannot throw.
     */
    public static APPS getInstance(String packageName) {
        return MMS.getPackageName().equals(packageName) ? MMS : CALENDAR.getPackageName().equals(packageName) ? CALENDAR
                : TELECOM.getPackageName().equals(packageName) ? TELECOM : OTHERS;
    }

    public String getPackageName() {
        return packageName;
    }

}
