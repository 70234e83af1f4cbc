/*
 * Adds a fixed set of rows to TB_PHONE_PARAMETER by running literal INSERT statements on a
 * database handed in by the caller. Each statement uses the same sixteen columns in the same
 * order, and each value is a quoted string literal bound by position. The method keeps no state
 * and reads nothing back. The caller therefore controls when it runs and whether it runs inside a
 * transaction, and the table definition decides what happens to duplicates from repeated calls.
 * Across these rows, lastreading is 0, oldSendspeed 1, streamVolume 85, playtime 0 and
 * streamVolumeflags 0.
 */
package com.elvotro.phoneparam;

import android.database.sqlite.SQLiteDatabase;

public class MeizuPhoneParameters {
	/**
	 * Statements run in order, and an SQLException from any of them ends the method. Rows already
	 * inserted stay unless the caller's transaction is rolled back.
	 */
	public static void insertMeizuParameters(SQLiteDatabase db) {
			// MEIZU
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU MEIZU MX',	'2.3.5',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0') " );			

			// This row has the smallest headlength in this method, 100, and a two-part OSname.
			// Like the first statement it keeps decodeprm 0, but only the first statement has
			// pausestype 1.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M032',			'2.3',		'100',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',		'1',		'85',		'0',	'0',	'0') " );			

			// This row has headlength 200. It is the last row with decodeprm 0, and every later
			// statement uses 1.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M040',	'4.1.1',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0') " );			

			// This is the only row in this method whose current and old sample columns differ:
			// inSampleF and outSampleF are 8000, while oldInSampleF and oldOutSampleF are 44100.
			// As in every 8000 row here, sendspeed is 1.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU MX4',	'4.4.2',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			// This is the last row with sendspeed 4; every later row with 44100 in the sample
			// columns uses 3.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M355',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			// This row has the largest headlength in the method, 800. It is one of only two rows
			// with isSoundeffect 1, and the other is the next statement.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU MX4 PRO',	'4.3.1',	'800',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0') " );			

			// Apart from isSoundeffect 1 and the model string, this row matches the statement
			// three below it value for value.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M1',	'4.4.4',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			// This row uses 8000 in all four sample columns with sendspeed 1, like the row two
			// above. Unlike that row, it has headlength 300 and isSoundeffect 0.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M460A',	'5.0.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0') " );			

			// From here to the end, all eight statements share every value except the model string
			// and OSname. They all use headlength 300, 44100 in the four sample columns, sendspeed
			// 3 and decodeprm 1.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU MX5',	'5.0.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M1 NOTE',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M2 NOTE',	'5.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			// Apart from its model string, this row matches the next statement exactly.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'TCL M2M',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M356',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU PRO 5',	'5.1.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M2',	'5.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

			// Each statement repeats the full column list, so adding a row means copying a whole
			// statement and keeping its sixteen values in column order.
			db.execSQL(" Insert into TB_PHONE_PARAMETER " +
					"(modelnumber,OSname,headlength,isSoundeffect," +
					"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
					"oldInSampleF,oldOutSampleF,oldSendspeed," +
					"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
					"'MEIZU M3 NOTE',	'5.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			
		}

}
