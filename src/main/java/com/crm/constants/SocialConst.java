/*
 * Type codes for social news items and their attachments. The two groups use different numbers, 0,
 * 1 and 3 against 2, 4, 5 and 10, so one int never names both.
 */
package com.crm.constants;

public class SocialConst {
    public static final int SOCIAL_NEWS_TYPE_TXT = 0;
    public static final int SOCIAL_NEWS_TYPE_PHONE = 1;
    public static final int SOCIAL_NEWS_TYPE_EMAIL = 3;
    public static final int SOCIAL_ATTACHMENT_TYPE_POSI = 2;
    public static final int SOCIAL_ATTACHMENT_TYPE_IMG = 4;
    public static final int SOCIAL_ATTACHMENT_TYPE_REC = 5;
    public static final int SOCIAL_ATTACHMENT_TYPE_MUTI = 10;
}
