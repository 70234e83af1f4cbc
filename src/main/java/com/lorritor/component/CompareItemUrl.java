/*
 * Holds a comparison image referenced by the string in source, and carries source, sourceType and
 * imgType through Android Parcels in that order.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RealID比对数据
 */

public class CompareItemUrl extends CompareItem implements Parcelable
{
    public CompareItemUrl(String source, String sourceType, String imgType)
    {
        super(source, sourceType, imgType);
    }

    /**
     * Stores the given string unchanged and fixes both sourceType and imgType to "1"; nothing is
     * fetched or encoded here.
     */
    public CompareItemUrl(String source)
    {
        super(source, "1", "1");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(sourceType);
        dest.writeString(imgType);
    }

    public static final Creator<CompareItemUrl> CREATOR = new Creator<CompareItemUrl>()
    {
        @Override
        public CompareItemUrl createFromParcel(Parcel source)
        {
            return new CompareItemUrl(source);
        }

        @Override
        public CompareItemUrl[] newArray(int size)
        {
            return new CompareItemUrl[size];
        }
    };

    /**
     * Must read in writeToParcel's order, or the three strings end up in the wrong fields.
     */
    protected CompareItemUrl(Parcel source) {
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
