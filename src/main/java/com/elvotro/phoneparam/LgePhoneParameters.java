/*
 * Seeds the TB_PHONE_PARAMETER table with one row per model string by running literal INSERT
 * statements against a database that the caller supplies. Every statement names the same sixteen
 * columns in the same order, and every value, numbers included, is written as a quoted SQL string
 * literal. Nothing is read back or checked, so the caller decides when this runs and whether it
 * runs inside a transaction. In every row here, isSoundeffect is 0, lastreading 0, oldSendspeed 1,
 * streamVolume 85 and streamVolumeflags 0.
 */
package com.elvotro.phoneparam;

import android.database.sqlite.SQLiteDatabase;

public class LgePhoneParameters {

	/**
	 * The sixteen execSQL calls run one after another, and each runs on its own. If one throws an
	 * SQLException, the statements after it never run. The rows inserted before it stay in the
	 * table unless the caller's transaction is rolled back. Nothing checks for existing rows, so
	 * the table's constraints decide whether a second call duplicates every row or fails.
	 */
	public static void insertLgeParameters(SQLiteDatabase db)
	{
		// Values bind to columns by position, so the sixteenth value always lands in
		// streamVolumeflags. Adding or reordering a column means changing both the column list and
		// the values list of every statement in the same way. Tabs between values are only SQL
		// whitespace, but text inside the quotes, such as the model string, is stored exactly,
		// spaces included.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-C550',	'2.2.1',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-C660',	'2.3.4',	'300',		'0',		'44100',	'44100',	'3',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0') " );			

		// This row is the only one in this method with headlength 400 and the only one with a
		// nonzero playtime (100). It pairs inSampleF 8000 with sendspeed 1, as every 8000 row in
		// this method does.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-P503',	'2.3.4',	'400',		'0',		'8000',		'8000',		'1',		'1',		'0',		'8000',		'8000',		'1',		'85',		'1',	'100',	'0') " );			

		// This is the last row here with pausestype 1. It keeps decodeprm 0, and every statement
		// after it uses pausestype 0 and decodeprm 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE NEXUS 5',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE NEXUS 4',		'5.0',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

		// Rows with 44100 in the sample columns use sendspeed 3 or 4; this row and the next use 4.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-F100L',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-F240S',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-F160K',	'4.1.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-D802',		'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

		// This model string is a prefix of the one in the statement above, but the two are
		// separate rows. They differ only in OSname and sendspeed, which is 3 here and 4 above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-D80',		'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-P880',		'4.1.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0') " );			

		// This is the only row here with 32000 in inSampleF and outSampleF. Unlike the 8000 rows,
		// it uses sendspeed 4.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-P769',		'4.3.1',	'300',		'0',		'32000',	'32000',	'4',		'0',		'0',		'32000',	'32000',	'1',		'85',		'1',	'0',	'0') " );			

		// In this row and the next, the current sample columns differ from the old ones: inSampleF
		// and outSampleF are 8000, while oldInSampleF and oldOutSampleF are 32000. These two are
		// the only rows in this method where the pairs differ.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE G4',		'5.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'32000',	'32000',	'1',		'85',		'1',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE G3',		'4.4.2',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'32000',	'32000',	'1',		'85',		'1',	'0',	'0') " );			

		// This row and the final statement are identical except for the model string and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-H818',		'5.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				"(modelnumber,OSname,headlength,isSoundeffect," +
				"inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
				"oldInSampleF,oldOutSampleF,oldSendspeed," +
				"streamVolume,decodeprm,playtime,streamVolumeflags) values(" +
				"'LGE LG-H778',		'5.0.2',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') " );			

	}
}
