/*
 * Names the content provider authority, the server base address, the table names and the column
 * names shared by the data layer. Extending BaseColumns also brings in the standard _ID and _COUNT
 * column names. CONTENT_URI_BOOK is built from AUTHORITY and TB_DATES, so it addresses the DATES
 * table through the provider.
 */
package com.renvebex.simpleluach.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
    // The authority for the content provider
    public static final String AUTHORITY = "com.renvebex.simpleluach";
    public static final String BASE_URL = "https://server.example/SimpleLuachServer/api";
    // Tables and columns
    public static final String TB_USER = "USER", TB_DATES = "DATES";
    public static final String CL_USER_UNIQUE_ID = "user_unique_id";
    public static final String CL_USER_NAME = "user_name";
    public static final String CL_USER_EMAIL = "user_email";
    public static final String CL_USER_PASSWORD = "user_password";
    public static final String CL_USER_FACEBOOK = "user_facebook_id";
    public static final String CL_DATE_UNIQUE_ID = "date_unique_id";
    public static final String CL_DATE_NAME = "date_name";
    public static final String CL_DATE_NOTES = "date_notes";
    public static final String CL_DATE_TYPE = "date_type";
    public static final String CL_DATE_JDATE = "date_jdate";
    public static final String CL_DATE_GDATE = "date_gdate";
    public static final String CL_DATE_AFTERSUNSET = "date_aftersunset";
    public static final String CL_DATE_TRASH = "date_trash";
    /**
     * DBHelper.onUpgrade adds this column to DATES when the database moves from version 1 to
     * version 2.
     */
    public static final String CL_DATE_UPDATED = "date_updated";
    public static final Uri CONTENT_URI_BOOK = Uri.parse("content://" + AUTHORITY + "/"
            + TB_DATES);
}
