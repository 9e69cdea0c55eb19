/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.torsadex.crm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.torsadex.crm.permission.JPUSH_MESSAGE";
    }
}
