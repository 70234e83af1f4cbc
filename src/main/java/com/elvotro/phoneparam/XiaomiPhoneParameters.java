/*
 * Seeds the TB_PHONE_PARAMETER table with one row of audio and timing settings per Xiaomi handset
 * model and Android release. A single static method takes an already open SQLiteDatabase and runs
 * a fixed sequence of INSERT statements through execSQL. It reads nothing back and keeps no state
 * between calls. A model can appear more than once under different OSname values, as 2013022 does
 * under 4.2.1 and 4.3.1, each time with its own settings.
 */
package com.elvotro.phoneparam;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no fields, so its one static method is called without creating an instance.
 */
public class XiaomiPhoneParameters {

	/**
	 * Requires a non-null, open, writable database in which TB_PHONE_PARAMETER already has all
	 * sixteen named columns. Each execSQL runs at once and returns nothing. If one throws
	 * SQLException, the rows before it stay written unless the caller wraps the whole call in a
	 * transaction. The statements are plain INSERTs with no conflict clause. A second call
	 * therefore adds the same rows again, or fails, depending on the table's constraints. Values
	 * bind by position, so adding a column means editing the column list and the values list of
	 * every statement alike.
	 */
	public static void insertXiaomiParameters(SQLiteDatabase db) {

		// xiaomi android 2.3
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI-ONE PLUS',\t'2.3',\t\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$

		// xiaomi android 4.X
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 1S',\t\t'4.0',\t\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$
		// Compared with the MI 1S row above, isSoundeffect goes to 1 and sendspeed to 3. MI 2 is
		// the only row with a non-zero playtime, 100. Across every row, oldSendspeed is 1,
		// streamVolume is 85 and streamVolumeflags is 0.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 2',\t\t'4.1',\t\t'200',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'100',\t'0')  "); //$NON-NLS-1$
		// The 2S, 2SC and 2C rows carry identical values and differ from MI 2 only in playtime,
		// which is 0 here.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 2S',\t\t'4.1',\t\t'200',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 2SC',\t\t'4.1',\t\t'200',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 2C',\t\t'4.1',\t\t'200',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$

		// MI 2A keeps the 44100 rates but raises headlength to 300, turns isSoundeffect off and
		// sets decodeprm to 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 2A',\t\t'4.1',\t\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$

		// This is the first row whose old rates, 8000, differ from its current rates, 44100. Every
		// row keeps inSampleF equal to outSampleF and oldInSampleF equal to oldOutSampleF.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI 2013022',\t\t'4.2.1',\t\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t\t'8000',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$

		// At 500, headlength is the largest in the table. Throughout the rows, sendspeed follows
		// the current rate: 8000 gives 1, 16000 gives 2 and 44100 gives 3 or 4.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI 2014811',\t\t'4.2.1',\t\t'500',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t\t'8000',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$
		// Carries the same values as the 2014811 row.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI 2014813',\t\t'4.2.1',\t\t'500',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t\t'8000',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$

		// MI 3W sets lastreading to 1, as only one other row does, and uses 8000 rates with
		// sendspeed 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 3W',\t\t'4.3',\t\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'1',\t\t'8000',\t\t'8000',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  "); //$NON-NLS-1$
		// MI 4C pairs 44100 with sendspeed 4, as the MI-ONE PLUS and MI 1S rows do, but with
		// headlength 300 and decodeprm 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 4C',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// The same model string as the 4.2.1 row, now under 4.3.1. Both current and old rates are
		// 16000 here, with sendspeed 2 and isSoundeffect 0, so the stored settings differ by
		// release.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI 2013022',\t'4.3.1',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// HM 1SC, 2013023, HM 1SW and HM NOTE 1TD share one 8000-based set of values: headlength
		// 300, sendspeed 1 and decodeprm 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM 1SC',\t'4.3.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI 2013023',\t'4.3.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM 1SW',\t'4.3.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// The same model reappears under 4.4.4 with values that match this row field for field.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1TD',\t'4.3.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// HM NOTE 1LTETD is the only row with pausestype 1. It also sets lastreading and
		// isSoundeffect to 1, pairing current rates of 44100 with old rates of 8000.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1LTETD',\t'4.3.1',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'1',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// MI 4LTE uses 44100 for both current and old rates, with sendspeed 3 and decodeprm 1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI 4LTE',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$

		// The existing 4.X label also covers this group; OSname values here are 4.4.4 and later
		// 5.0.2. MI NOTE LTE uses the common 44100, sendspeed 3 profile with old rates also at
		// 44100.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI MI NOTE LTE',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// Same 44100 profile as MI NOTE LTE, with old rates kept at 44100.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1LTE',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// Same values as the row above, under a different model string.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1W',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// Falls back to the 8000, sendspeed 1 profile, matching this model's 4.3.1 row.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1TD',\t'4.4.4',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// Keeps current rates at 44100 while the old rates drop to 8000.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1LTE',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// Same split as the row above: current rates at 44100, old rates at 8000.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1S',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// Same split again, 44100 current and 8000 old.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM NOTE 1LTEW',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// 2014812 uses the 8000 profile with headlength 300. Its siblings 2014811 and 2014813 use
		// 500 under 4.2.1.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI 2014812',\t'4.4.4',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// HM 2A shares the 8000, sendspeed 1 profile with the row above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI HM 2A',\t'4.4.4',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$

		// Redmi Note 2 runs at 16000 with sendspeed 2, while its old rates are 8000. This is the
		// only 16000 row whose old rates differ from its current ones.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI REDMI NOTE 2',\t'5.0.2',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
		// The last insert uses the 8000 profile; the method returns once it completes without
		// error.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('XIAOMI REDMI NOTE 3',\t'5.0.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  "); //$NON-NLS-1$
	}
}
