/*
 * Fills the SQLite table TB_PHONE_PARAMETER with a fixed catalogue of per-model rows, each pairing
 * a modelnumber and OSname string with fourteen audio and timing settings. The only method runs
 * one literal INSERT after another on the database handle it is given. It keeps no state of its
 * own and reads nothing back, so the caller must create the table first and decide when seeding
 * happens. The rows are appended in source order, and several modelnumber values appear in more
 * than one row.
 */
package com.elvotro.phoneparam;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields, and its one method is static, so callers use it without creating an instance.
 */
public class PhoneParameterSeeder {

    /**
     * Runs 81 INSERT statements in source order, each through its own execSQL call, because
     * execSQL runs a single SQL statement per call. The handle must be open for writing and
     * TB_PHONE_PARAMETER must already have all sixteen named columns, or execSQL throws
     * SQLException. No transaction is opened here, so a failure skips every later row, and earlier
     * rows stay unless the caller wraps this call in a transaction and rolls it back. Nothing
     * checks for existing rows, so a second call appends a second copy of each row unless the
     * table rejects it.
     */
    public static void insertPhoneParameters(SQLiteDatabase db) {

        // Sets the baseline that most later rows follow: headlength 200, isSoundeffect 0, all four
        // sample-rate columns 44100, sendspeed 4, oldSendspeed 1, streamVolume 85, and pausestype,
        // lastreading, decodeprm, playtime and streamVolumeflags all 0. The values lines mirror
        // the column lines in groups of 6, 6 and 4, which keeps the sixteen values aligned with
        // their columns. Every value is quoted text, so how it is stored depends on the column
        // types declared for the table. The tabs and trailing spaces are only SQL whitespace.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC BEE',	'2.2.1',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // Identical to the baseline apart from modelnumber and OSname.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC A510C',	'2.3.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC A510E',	'2.3.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // Departs from the baseline only in oldInSampleF and oldOutSampleF, which drop to 8000
        // while inSampleF and outSampleF stay at 44100.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC LEGEND',	'2.2.1',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC VISION',	'2.2.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC C510E',	'2.3.5',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // Baseline except decodeprm 1. The OSname has two parts here ('2.2') rather than three, so
        // any comparison on OSname has to accept both forms.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC DESIRE',			'2.2',		'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',		'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Combines the two earlier deviations: the old sample-rate pair is 8000 and decodeprm is
        // 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC DESIRE HD',			'2.3.6',		'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // headlength rises to 300 and decodeprm is 1. The modelnumber is stored in mixed case
        // exactly as written, and SQLite's default comparison is case-sensitive, so a lookup must
        // use this spelling.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC Desire S',	'2.3.5',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // The first row off the 44100 pattern: all four rates are 16000, sendspeed 1, headlength
        // 500, and isSoundeffect, decodeprm and streamVolumeflags are each 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D816W',	'4.4.2',	'500',		'1',		'16000',	'16000'"
                + ",'1',		'0',		'0',		'16000',	'16000',	'1'"
                + ",'85',		'1',		'0',	'1')  ");

        // Matches the previous row in every setting except the current rate pair, which is 8000
        // while the old pair stays 16000.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D816T',	'4.4.2',	'500',		'1',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'16000',	'16000',	'1'"
                + ",'85',		'1',		'0',	'1')  ");

        // headlength 300 and decodeprm 1; otherwise baseline.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC HTL22',			'4.1.2',		'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T-MOBILE MYTOUCH 3G SLIDE',	'2.3.5',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // All rates 16000 with sendspeed 2, and oldSendspeed is also 2. Only three rows set
        // oldSendspeed to 2: this one and the two just below.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC ONE X',			'4.0',		'500',		'0',		'16000',	'16000'"
                + ",'2',		'0',		'0',		'16000',	'16000',	'2'"
                + ",'85',		'0',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC RHYME S510B',	'2.3.5',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC S610D',	'2.3.4',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // headlength 300, old rate pair 8000 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC INCREDIBLE S',	'2.3.5',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // isSoundeffect 1 and sendspeed 3; otherwise baseline.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC S710D',			'4.0',		'200',		'1',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',		'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // Same settings as the earlier 16000 row with oldSendspeed 2.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC S720E',			'4.0',		'500',		'0',		'16000',	'16000'"
                + ",'2',		'0',		'0',		'16000',	'16000',	'2'"
                + ",'85',		'0',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC S720T',			'4.0',		'500',		'0',		'16000',	'16000'"
                + ",'2',		'0',		'0',		'16000',	'16000',	'2'"
                + ",'85',		'0',		'0',	'0')  ");

        // Baseline except isSoundeffect 1. A later row repeats this modelnumber with the same
        // OSname.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T320E',	'4.0.3',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // isSoundeffect 1 and decodeprm 1. This modelnumber and OSname pair appears again near the
        // end with different rates.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T327D',	'4.0.3',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Same settings as the row above. A later row repeats this modelnumber and OSname with
        // isSoundeffect 0.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T327T',	'4.0.3',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // isSoundeffect 1; otherwise baseline.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T327W',	'4.0.3',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // sendspeed 3 with OSname '4.0'; a later row uses this modelnumber with OSname '4.0.3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T328D',	'4.0',		'200',		'0',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',		'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // Same settings as the row above, under a different modelnumber.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T328T',	'4.0',		'200',		'0',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',		'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // isSoundeffect 1. A later row has exactly this modelnumber and OSname but different
        // settings, so neither of those two columns tells the pair apart.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T328W',	'4.0.3',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // isSoundeffect 1 and decodeprm 1 under OSname '4.0.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T329D',	'4.0.4',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // The modelnumber repeats its leading word, so it is a different key from the one in the
        // next row. It is the first row with playtime 1 and streamVolumeflags 4, together with
        // headlength 500, isSoundeffect 1, old rate pair 8000 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC HTC T329T',			'4.0.4',		'500',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'1',	'4')  ");

        // Shares everything but its first word with the modelnumber above, yet its settings are
        // the baseline plus isSoundeffect 1. An exact match on modelnumber reaches only one of the
        // two rows.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T329T',	'4.0.4',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // Another modelnumber with a repeated leading word. It has the same deviations as the
        // repeated-word row above except headlength 300.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC HTC T528T',			'4.0.4',		'300',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'1',	'4')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC X515D',	'2.3.5',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // headlength 300 under OSname '2.2.4'; otherwise baseline.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC X515M',	'2.2.4',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // The first row with pausestype 1. It also has sendspeed 3, decodeprm 1 and
        // streamVolumeflags 4, while all rates stay 44100.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC X720D',			'4.0',		'200',		'0',		'44100',	'44100'"
                + ",'3',		'1',		'0',		'44100',		'44100',	'1'"
                + ",'85',		'1',		'0',	'4')  ");

        // headlength 300 and isSoundeffect 1 under OSname '4.1.4'. A later row reuses this
        // modelnumber with OSname '4.3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC X920E',	'4.1.4',	'300',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // The old rate pair is 8000. The modelnumber ends in a lower-case letter, which a
        // case-sensitive match must reproduce.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC Z510d',	'2.2.1',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // isSoundeffect 1 under OSname '4.0.3'; a later row reuses this modelnumber with OSname
        // '4.1.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC Z560E',	'4.0.3',	'200',		'1',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // The modelnumber literal and its comma are split into a separate Java string, but
        // concatenation gives the same SQL shape as the other rows: the name, a comma, then the
        // OSname.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC SENSATION Z710E'," + " '2.3.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',		'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // All four rates are 8000, sendspeed 1 and decodeprm 1. playtime is 200, the only playtime
        // other than 0 or 1 in the table.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC HTC Z710T',	'2.3.4',	'200',		'0',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',	'200',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC Z715E',	'2.3.4',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'0',		'0',	'0')  ");

        // headlength 300, isSoundeffect 1, sendspeed 3, old rate pair 8000, decodeprm 1 and
        // streamVolumeflags 4.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 606W',			'4.1.2',		'300',		'1',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'0',	'4')  ");

        // headlength 300, old rate pair 8000, decodeprm 1, playtime 1 and streamVolumeflags 4. The
        // next row repeats these settings under a different modelnumber.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 802D',			'4.1.2',		'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'1',	'4')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 802T',			'4.1.2',		'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'1',	'4')  ");

        // Same model family as the two rows above, but with the baseline rates, playtime 0 and
        // streamVolumeflags 0, keeping only headlength 300 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 802W',			'4.1.2',		'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // The first row with pausestype 1 at 16000: all rates 16000, sendspeed 1, headlength 300,
        // isSoundeffect 1 and streamVolumeflags 4, with decodeprm left at 0.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC M8SD',			'4.4.2',		'300',		'1',		'16000',	'16000'"
                + ",'1',		'1',		'0',		'16000',	'16000',	'1'"
                + ",'85',		'0',		'0',	'4')  ");

        // All rates 8000 with sendspeed 1, headlength 300 and decodeprm 1; the next row repeats
        // this under OSname '4.3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 5088',	'4.1.2',	'300',		'0',		'8000',		'8000'"
                + ",'1',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 8088',			'4.3',		'300',		'0',		'8000',		'8000'"
                + ",'1',		'0',		'0',		'8000',		'8000',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 9088',	'4.2.2',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // The modelnumber joins its parts with an underscore rather than a space, so it is stored
        // and must be matched that way. Settings are headlength 300 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC_7060',	'4.1.2',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Baseline except decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC M8ST',	'4.4.2',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 301E',	'4.1.2',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // headlength 300 and decodeprm 1 for the longest modelnumber in the table.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC SENSATION XL WITH BEATS AUDIO X315E',	'4.0.3',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Second row for this modelnumber, now under OSname '4.3'. Against the '4.1.4' row,
        // headlength drops from 300 to 200, isSoundeffect from 1 to 0, and decodeprm rises from 0
        // to 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC X920E',	'4.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Second row for this modelnumber under OSname '4.1.1'. Against the '4.0.3' row, it has
        // headlength 300, isSoundeffect 0 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC Z560E',	'4.1.1',	'300',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Second row for this modelnumber under OSname '4.1.1'. It has headlength 300, sendspeed 3
        // and isSoundeffect 0, where the '4.0.4' row has 200, 4 and 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T329D',	'4.1.1',	'300',		'0',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Second row for this modelnumber under OSname '4.0.3'. It has sendspeed 4 and decodeprm
        // 1, where the '4.0' row has 3 and 0.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T328D',	'4.0.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Repeats both the modelnumber and OSname of an earlier row. Here isSoundeffect is 0,
        // sendspeed 3 and decodeprm 1, against 1, 4 and 0 there, so the two rows hold conflicting
        // settings under the same pair.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T328W',	'4.0.3',	'200',		'0',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Same modelnumber and OSname as an earlier row, differing only in isSoundeffect, which is
        // 0 here and 1 there.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T327T',	'4.0.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')  ");

        // Same modelnumber and OSname as an earlier 44100 row, but this one has all rates 8000,
        // sendspeed 1 and isSoundeffect 0. From here on the statement closes with less trailing
        // whitespace, which SQL ignores.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T327D',	'4.0.3',	'200',		'0',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // Same modelnumber and OSname as an earlier row, with isSoundeffect 0 and decodeprm 1
        // where that row has 1 and 0.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC T320E',	'4.0.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // A modelnumber with a repeated leading word; otherwise baseline plus decodeprm 1. The SQL
        // ends directly at the closing parenthesis with no trailing space.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC HTC D316D',	'4.3',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0')");

        // headlength 600, the largest in the table, with sendspeed 3 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D516T',	'4.2.2',	'600',		'0',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC M8W',	'4.4.2',	'200',		'0',		'44100',	'44100'"
                + ",'4',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // headlength 300, isSoundeffect 1, all rates 8000, sendspeed 1 and decodeprm 1. The next
        // row has the same settings under another modelnumber and OSname.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC M9W',	'5.0.1',	'300',		'1',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D826W',	'4.4.2',	'300',		'1',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // Same as the 8000 rows above but with headlength 400; the next row repeats it under
        // OSname '5.0.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D820U',	'4.4.2',	'400',		'1',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D820MT',	'5.0.2',	'400',		'1',		'8000',	'8000'"
                + ",'1',		'0',		'0',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // headlength 400, isSoundeffect 1, rates 44100 with sendspeed 3, and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D516D',	'5.0.2',	'400',		'1',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D626W',	'4.4.4',	'300',		'1',		'44100',	'44100'"
                + ",'3',		'0',		'0',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // The first row with lastreading 1, together with pausestype 1, all rates 16000, sendspeed
        // 2, headlength 400, isSoundeffect 1 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D820US',	'4.4.4',	'400',		'1',		'16000',	'16000'"
                + ",'2',		'1',		'1',		'16000',	'16000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // headlength 400, isSoundeffect 1, 44100 with sendspeed 3, and pausestype, lastreading and
        // decodeprm each 1. A later row in the same OSname group repeats this exactly.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D616W',	'4.4.4',	'400',		'1',		'44100',	'44100'"
                + ",'3',		'1',		'1',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // The 8000 form of the row above: all rates 8000 with sendspeed 1, keeping headlength 400,
        // isSoundeffect 1 and the three flags at 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D610T',	'4.4.4',	'400',		'1',		'8000',	'8000'"
                + ",'1',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // The reverse of the rows with an 8000 old pair: current rates are 16000 with sendspeed 2,
        // while oldInSampleF and oldOutSampleF hold 44100. The modelnumber repeats its leading
        // word.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC HTC D310W',	'4.4.4',	'400',		'1',		'16000',	'16000'"
                + ",'2',		'1',		'1',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 609D',	'4.4.4',	'400',		'1',		'44100',	'44100'"
                + ",'3',		'1',		'1',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // Same settings as the 44100 row with lastreading 1 above, except streamVolumeflags is 4.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC ONE MINI',	'4.4.4',	'400',		'1',		'44100',	'44100'"
                + ",'3',		'1',		'1',		'44100',	'44100',	'1'"
                + ",'85',		'1',		'0',	'4') ");

        // Same settings as the 8000 row with lastreading 1 above; the next row repeats them under
        // another modelnumber.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 0PCV1',	'4.4.4',	'400',		'1',		'8000',	'8000'"
                + ",'1',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC 8060',	'4.4.4',	'400',		'1',		'8000',	'8000'"
                + ",'1',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // The only row that pairs current rates of 44100 with sendspeed 1. The old pair is 8000,
        // and isSoundeffect is 0 while pausestype, lastreading and decodeprm are 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC D816D',	'4.4.2',	'400',		'0',		'44100',	'44100'"
                + ",'1',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // All rates 8000 with sendspeed 1, headlength 400, isSoundeffect 0, and pausestype,
        // lastreading and decodeprm at 1, under OSname '5.0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC E9PW',	'5.0',	'400',		'0',		'8000',	'8000'"
                + ",'1',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // The only modelnumber whose first three letters differ from every other row's. Its
        // settings are identical to the row above apart from OSname '5.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('LENOVO A3863',	'5.1',	'400',		'0',		'8000',	'8000'"
                + ",'1',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");

        // Last insert. Current rates are 44100 with sendspeed 3, while the old pair is 8000, with
        // headlength 400 and the three flags at 1. The method returns after it without reading
        // anything back.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF"
                + ",sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed"
                + ",streamVolume,decodeprm,playtime,streamVolumeflags)"
                + " values('HTC M9PW',	'5.0',	'400',		'0',		'44100',	'44100'"
                + ",'3',		'1',		'1',		'8000',	'8000',	'1'"
                + ",'85',		'1',		'0',	'0') ");
    }
}
