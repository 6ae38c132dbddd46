/*
 * Holds the custom permission name used for push messages to this package.
 */
package com.soldenor.jwdg;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送相关权限
         */
        public static final java.lang.String JPUSH_MESSAGE="com.soldenor.jwdg.permission.JPUSH_MESSAGE";
    }
}
