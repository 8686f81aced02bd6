/*
 * Constant holding this app's custom push-message permission name.
 */
package com.alnevan.aktwear;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.alnevan.aktwear.permission.JPUSH_MESSAGE";
    }
}
