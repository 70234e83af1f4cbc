/*
 * Seeds the TB_PHONE_PARAMETER table with a fixed list of settings, one row per model and OS
 * version string. It runs 49 literal INSERT statements through SQLiteDatabase.execSQL, one after
 * another. No state is shared and nothing is read back; every value is a quoted literal written
 * straight into the SQL text. The caller must pass a writable database in which TB_PHONE_PARAMETER
 * already has all sixteen named columns. Nothing here checks for rows already present, so each
 * call adds the whole list again unless the table's own constraints reject rows.
 */
package com.elvotro.phoneparam;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields and creates no instances; its one static method carries all of the data.
 */
public class OppoPhoneParameters
{
	// Inserts the built-in audio parameters for the known phone models.
	public static void insertOppoParameters(SQLiteDatabase db)
	{
		// Every INSERT names the same sixteen columns in the same order, so a value's meaning
		// depends only on its position. Adding or reordering a column means editing all 49
		// statements the same way. The tabs and the trailing "" and " " pieces only add
		// whitespace, which SQLite ignores between tokens. Each execSQL runs on its own. If one
		// throws an SQLException, the later rows are never inserted. Rows already written stay
		// unless the caller opened a transaction around this call.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS R801',\t'2.3.6',\t'600',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Differs from the row above only in headlength (200 instead of 600), pausestype (1
		// instead of 0) and decodeprm (0 instead of 1); the OS string and every other column
		// match.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('UNKNOWN R803',\t'2.3.6',\t'200',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'1',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// In every row inSampleF equals outSampleF and oldInSampleF equals oldOutSampleF. Across
		// the whole list, oldSendspeed is always 1 and streamVolume is always 85, while
		// lastreading and playtime are always 0; an edit to one sample column keeps the table's
		// pattern only if its partner changes too.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS R811',\t'4.0.4',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// The only row with a 24000 value, paired with sendspeed 3, while its old columns stay at
		// 8000 and 1. The same pairing holds through the list: rows at 8000 use sendspeed 1, rows
		// at 16000 use 2, and rows at 44100 use 3 or 4.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS R817',\t'4.0.4',\t'200',\t\t'0',\t\t'24000',\t'24000',\t'3',\t\t'1',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// Matches the 4.0.4 row two above except headlength 200 instead of 300 and pausestype 1
		// instead of 0.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS U701T',\t'4.0.4',\t'200',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'1',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// First row at 44100. Here the current and old sample columns are all 44100, and sendspeed
		// is 4.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('UNKNOWN X903',\t'2.3.6',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// Holds the same values as the row above in every column except modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO x905',\t'2.3.6',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// The same model string appears again with OSname 4.3.1 and different values: headlength
		// 300, pausestype 0, decodeprm 1 and old sample columns of 16000. Only model and OSname
		// together tell the two rows apart.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO X909',\t'4.1.1',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'0',\t'0',\t'0') " +
				   "" +
				   " ");
		// The only row whose streamVolumeflags is not 0 (it holds 4), and the only one with
		// headlength 400. The later 4.3.1 row for this model goes back to flags 0, headlength 300,
		// sendspeed 3 and old sample columns of 44100.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R819T',\t'4.1.1',\t'400',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'4') " +
				   "" +
				   " ");
		// From this row to the end, every statement uses headlength 300, pausestype 0 and
		// decodeprm 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R809T',\t'4.3.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Second row for a model first listed with OSname 4.0.4. The 4.3.1 row moves from 8000 to
		// 44100 in all four sample columns, from sendspeed 1 to 3, and from decodeprm 0 to 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS R811',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// The model string is stored exactly as written, lowercase letter included. This method
		// sets neither the reading query nor the column collation, which decide whether a lookup
		// matches it regardless of case.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO r813T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R815T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Second row for the model whose 4.0.4 row used 24000. Under 4.3.1 it uses 44100 in all
		// four sample columns, with sendspeed 3, pausestype 0 and decodeprm 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS R817',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R819T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R821T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Among the 4.3.1 rows at 44100, sendspeed changes from row to row. This row and the next
		// use 4, while their neighbours use 3, and no other column differs between them.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R823T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R827T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R829T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// One of three rows at 16000, and like the other two it uses sendspeed 2. Its old sample
		// columns are also 16000, while the other two keep 8000.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R833T',\t'4.3.1',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Starts a run of four rows, this one and the next three, that pair current 44100 and
		// sendspeed 4 with old sample columns of 16000. Apart from the 16000 row just above, these
		// are the only rows whose old value is 16000.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO X909',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO X9007',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO N1T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('ALPS U705T',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// A 4.3.1 row set to 8000 in every sample column with sendspeed 1, unlike the 44100 rows
		// around it.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO X9070',\t'4.3.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// This row and the five after it carry the same value in every column except modelnumber:
		// headlength 300, isSoundeffect 0, 44100 throughout and sendspeed 3.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 6607',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 3000',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 3000',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 3005',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 3007',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 1100',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// isSoundeffect becomes 1 here and stays 1 in every row to the end; in every row before
		// this one it is 0.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R8207',\t'4.3.1',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R830S',\t'4.3.1',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('DOOV S2Y',\t'4.3.1',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// OSname is stored as the literal text given, so two-part strings like this one sit beside
		// three-part ones without being parsed. Apart from modelnumber, OSname is its only
		// difference from the row above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R7007',\t'4.3',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Matches the row above except for OSname and modelnumber. It is the last 44100 row whose
		// old sample columns are also 44100.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R7005',\t'4.4.2',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Every 44100 row from here on keeps its old sample columns at 8000, so current and old
		// values differ in each of them.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R7T',\t'4.4.4',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R8107',\t'4.4.4',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO A51',\t'5.1.1',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// An OSname of 4.2.1 after 5.1.1 shows that the rows follow no version order. The values
		// differ from the row above only in OSname and modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO U707T',\t'4.2.1',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO A31',\t'4.4.4',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// An 8000 row that keeps isSoundeffect 1 but goes back to sendspeed 1. isSoundeffect
		// therefore does not follow the sample value in this list.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R8200',\t'4.4.4',\t'300',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// A 16000 row with sendspeed 2. Like the third 16000 row below, it keeps old sample
		// columns at 8000 with old sendspeed 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO 1105',\t'4.4.4',\t'300',\t\t'1',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// This row, the next one and the 8000 row two above share every value except modelnumber.
		// The final row also differs from them only in OSname and modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R7C',\t'4.4.4',\t'300',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO N5209',\t'4.4.4',\t'300',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Another two-part OSname. Otherwise it matches the 44100 rows near it, with sendspeed 3
		// and old sample columns at 8000.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R7PLUS',\t'5.0',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO X9077',\t'4.4.2',\t'300',\t\t'1',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// Another two-part OSname, listed after rows with later version strings. Its other values
		// match the row two above it.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R8000',\t'4.3',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
		// The last statement. When it returns, all 49 rows have been written in source order.
		// Unless the caller holds a transaction, each row was committed as its statement ran.
		db.execSQL(" Insert into TB_PHONE_PARAMETER " +
				   "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				   " values('OPPO R7SM',\t'5.1',\t'300',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0') " +
				   "" +
				   " ");
	}
}
