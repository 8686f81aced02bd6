package com.talviren.akt.datepick;

/**
 * Checks on the strings of the user record: the bound device type and the profile fields.
 */
public class DeviceTypeUtil {

    /**
     * The band types DeviceTypeActivity offers.
     */
    private static final String[] DEVICE_TYPES = {"M1", "P3", "C1"};

    /**
     * True unless type is one of M1, P3 and C1; an unbound user has an empty type.
     */
    public static boolean isInvalid(String type) {
        for (String deviceType : DEVICE_TYPES) {
            if (deviceType.equals(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null, "" and text of spaces only.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
