package com.elvotro.phoneparam;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates TB_PHONE_PARAMETER, the table that the seeders fill and DatabaseManager.queryParameters
 * reads: one text column for each of the sixteen phone audio settings.
 */
public class PhoneParameterTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists TB_PHONE_PARAMETER (modelnumber text, OSname text,"
                + " headlength text, isSoundeffect text, inSampleF text, outSampleF text, sendspeed text,"
                + " pausestype text, lastreading text, oldInSampleF text, oldOutSampleF text,"
                + " oldSendspeed text, streamVolume text, decodeprm text, playtime text,"
                + " streamVolumeflags text)");
    }
}
