/*
 * Describes a comparison item by photo kind. sourceType is fixed to "0", imgType is the ordinal of
 * a PhotoType, and source is either an image string or null. As in the other CompareItem
 * subclasses, the three strings cross Android Parcels in the order source, sourceType, imgType.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RealID调起录制时，系统返回数据
 */

public class CompareItemSession extends CompareItem implements Parcelable
{
    public CompareItemSession(String source, String sourceType, String imgType)
    {
        super(source, sourceType, imgType);
    }

    /**
     * Constant order is part of the data sent, because the constructors use ordinal().
     * PHOTO_IDENTIFICATION gives "0", PHOTO_LIVING gives "1" and PHOTO_VIDEO gives "2"; inserting
     * or reordering constants changes those values.
     */
    public enum PhotoType {
        //身份证
        PHOTO_IDENTIFICATION,
        //头像
        PHOTO_LIVING,
        //录制视频
        PHOTO_VIDEO,

    }

    /**
     * Leaves source null, for an item that carries only the photo kind; a null photoType throws
     * NullPointerException at ordinal().
     */
    public CompareItemSession(PhotoType photoType)
    {
        super(null, "0", String.valueOf(photoType.ordinal()));
    }

    public CompareItemSession(String image, PhotoType photoType) {
        super(image, "0", String.valueOf(photoType.ordinal()));
    }

    public static final Creator<CompareItemSession> CREATOR = new Creator<CompareItemSession>()
    {
        @Override
        public CompareItemSession createFromParcel(Parcel source)
        {
            return new CompareItemSession(source);
        }

        @Override
        public CompareItemSession[] newArray(int size)
        {
            return new CompareItemSession[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(sourceType);
        dest.writeString(imgType);
    }

    protected CompareItemSession(Parcel source)
    {
        this.source = source.readString();
        this.sourceType = source.readString();
        this.imgType = source.readString();
    }

    @Override
    public String getKind() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
