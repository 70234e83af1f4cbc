/*
 * Configures a lip-movement step: the phrase to say, which getLabel returns, and two frame counts
 * for movement and silence, each defaulting to 2. Setters return this for chaining, getType
 * returns 13 and isValid returns true. The three fields cross Android Parcels as one string
 * followed by two ints.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动作唇语对比
 */
public class LivingLipMovementComponent extends BaseComponent implements Parcelable {
    private String phrase;
    /**
     * These defaults apply only with the no-argument constructor; the Parcel constructor replaces
     * them with the sent values.
     */
    private int movementFrames = 2;
    private int silenceFrames = 2;

    public LivingLipMovementComponent() {
    }

    /**
     * Reads phrase, movementFrames and silenceFrames in writeToParcel's order. Inherited
     * BaseComponent fields are neither written nor read here, so they are not carried across a
     * Parcel.
     */
    protected LivingLipMovementComponent(Parcel in) {
        phrase = in.readString();
        movementFrames = in.readInt();
        silenceFrames = in.readInt();
    }

    @Override
    public String getLabel() {
        return phrase;
    }

    public int getMovementFrames() {
        return movementFrames;
    }

    public int getSilenceFrames() {
        return silenceFrames;
    }

    public LivingLipMovementComponent setPhrase(String phrase) {
        this.phrase = phrase;
        return this;
    }

    public LivingLipMovementComponent setMovementFrames(int movementFrames) {
        this.movementFrames = movementFrames;
        return this;
    }

    /**
     * No range check is made: zero or negative counts are stored as given.
     */
    public LivingLipMovementComponent setSilenceFrames(int silenceFrames) {
        this.silenceFrames = silenceFrames;
        return this;
    }

    public static final Creator<LivingLipMovementComponent> CREATOR = new Creator<LivingLipMovementComponent>() {
        @Override
        public LivingLipMovementComponent createFromParcel(Parcel source) {
            return new LivingLipMovementComponent(source);
        }

        @Override
        public LivingLipMovementComponent[] newArray(int size) {
            return new LivingLipMovementComponent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phrase);
        dest.writeInt(this.movementFrames);
        dest.writeInt(this.silenceFrames);
    }

    @Override
    public int getType() {
        return 13;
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
