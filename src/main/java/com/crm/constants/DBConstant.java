/*
 * Names the local database and its two tables.
 */
package com.crm.constants;

public class DBConstant {
    public static final String FRIEND_TABLE = "User";

    public static final String DB_NAME = "TORSADEX";

    public static final String NEW_FRIEND_TABLE="NewFriend";
}
