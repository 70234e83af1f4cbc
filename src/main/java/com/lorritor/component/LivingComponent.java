/*
 * Configures a liveness check: the list of actions and how many of them to use, blink and sound
 * switches, a security level, a token, and the inherited optionB used as a record flag. Setters
 * return this for chaining, and getLabel returns the token. writeToParcel and the Parcel
 * constructor move every field in one fixed order, ending with optionB.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.common.LivenessTypes;

import java.util.ArrayList;

/**
 * 活体检测
 */
public class LivingComponent extends BaseComponent implements Parcelable {

    //活体检查动作
    private ArrayList<LivenessTypes.LivingAction> frames;
    /**
     * setFrames keeps this no larger than frames.size(), but only when frames is non-null.
     */
    private int frameCount;
    public boolean blinkEnabled = false;
    private boolean soundEnabled = false;
    /**
     * Defaults to FVSafeHighMode; null is allowed and is written to a Parcel as -1.
     */
    private LivenessTypes.SecurityLevel mode = LivenessTypes.SecurityLevel.FVSafeHighMode;
    //活体度检测最新的token
    private String token;

    public LivingComponent() {
    }

    /**
     * Fields are read in exactly writeToParcel's order. readList fills a new list using the class
     * loader of LivingAction so that its elements can be rebuilt.
     */
    protected LivingComponent(Parcel in) {
        this.frames = new ArrayList<LivenessTypes.LivingAction>();
        in.readList(this.frames, LivenessTypes.LivingAction.class.getClassLoader());
        this.frameCount = in.readInt();
        this.blinkEnabled = in.readByte() != 0;
        this.soundEnabled = in.readByte() != 0;
        int tmpMode = in.readInt();
        // -1 restores null; any other value indexes SecurityLevel.values(). The enum order must
        // therefore match between writer and reader, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.mode = tmpMode == -1 ? null : LivenessTypes.SecurityLevel.values()[tmpMode];
        this.token = in.readString();
        this.optionB = in.readByte() != 0;
    }

    private boolean isBlinkEnabled() {
        return blinkEnabled;
    }

    public LivingComponent setBlinkEnabled(boolean blinkEnabled) {
        this.blinkEnabled = blinkEnabled;
        return this;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public LivingComponent setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        return this;
    }

    /**
     * The record flag has no field of its own; it lives in optionB from BaseComponent, which
     * isRecordFlag and the Parcel code also use.
     */
    public LivingComponent setRecordFlag(boolean recordFlag){
        this.optionB=recordFlag;
        return this;
    }

    public boolean isRecordFlag(){
        return this.optionB;
    }

    @Override
    public String getLabel() {
        return this.token;
    }

    public LivingComponent setToken(String token) {
        this.token = token;
        return this;
    }

    public LivenessTypes.SecurityLevel getMode() {
        return mode;
    }

    public LivingComponent setMode(LivenessTypes.SecurityLevel mode) {
        this.mode = mode;
        return this;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public ArrayList<LivenessTypes.LivingAction> getFrames() {
        return frames;
    }

    /**
     * Clamps frameCount to the list size. With three actions and frameCount 5, frameCount becomes
     * 3; with frames null, frameCount is kept as given.
     */
    public LivingComponent setFrames(ArrayList<LivenessTypes.LivingAction> frames, int frameCount) {
        this.frames = frames;
        this.frameCount = frameCount;
        //检查frameCount是否大于frames的长度,并在这里重置frameCount
        if (frames != null && frames.size() < frameCount) {
            this.frameCount = frames.size();
        }
        return this;
    }

    public static final Creator<LivingComponent> CREATOR = new Creator<LivingComponent>() {
        @Override
        public LivingComponent createFromParcel(Parcel source) {
            return new LivingComponent(source);
        }

        @Override
        public LivingComponent[] newArray(int size) {
            return new LivingComponent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList serializes each LivingAction; the reader expects the remaining fields to
        // follow in this exact order.
        dest.writeList(this.frames);
        dest.writeInt(this.frameCount);
        dest.writeByte(this.blinkEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.soundEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
        dest.writeString(this.token);
        dest.writeByte(this.optionB ? (byte) 1 : (byte) 0);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
