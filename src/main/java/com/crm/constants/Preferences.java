/*
 * Key names for the stored login and profile fields, plus the AES_PWD string.
 */
package com.crm.constants;

public class Preferences {
    public static final String AES_PWD = "AES_PASSWORD_PLACEHOLDER";
    public static final String USER_NAME="userName";
    public static final String USER_PASSWORD="password";
    public static final String USER_MOBILE="mobile";
    /**
     * The stored key text is userEmain. Every read and write of this field must use this constant
     * to reach the same entry.
     */
    public static final String USER_EMAIL="userEmain";
    public static final String USER_PORTRAIT="portrait";
    public static final String USER_DEPTNAME="deptName";
    public static final String USER_ROLENAME="roleName";
    public static final String USER_ID="userId";
    public static final String USER_COMPANYID="companyId";
    public static final String USER_GROUPID="groupId";
    public static final String USER_COMPANY_NAME="companyName";
}
