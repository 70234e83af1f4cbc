/*
 * Holds a comparison image given as a Bitmap, stored as Base64 text in the inherited source string
 * beside sourceType and imgType. It carries these three strings through Android Parcels; only the
 * encoded string travels, and the Bitmap itself is not kept in a field.
 */
package com.lorritor.component;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.common.ImageUtils;

/**
 * RealID比对数据
 */

public class CompareItemBitmap extends CompareItem implements Parcelable
{
    public CompareItemBitmap(String source, String sourceType, String imgType)
    {
        super(source, sourceType, imgType);
    }

    /**
     * Sets sourceType "2" and imgType "1" and passes null as source, because source exists only
     * after scaling. ImageUtils.scaleBitmap is called with 450 and 450, and bitmapToBase64 then
     * encodes the bitmap it returns.
     */
    public CompareItemBitmap(Bitmap imgBitmap)
    {
        super(null, "2", "1");
        Bitmap imgSmallBitmap = ImageUtils.scaleBitmap(imgBitmap, 450, 450);
        source = ImageUtils.bitmapToBase64(imgSmallBitmap);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(sourceType);
        dest.writeString(imgType);
    }

    public static final Creator<CompareItemBitmap> CREATOR = new Creator<CompareItemBitmap>()
    {
        @Override
        public CompareItemBitmap createFromParcel(Parcel source)
        {
            return new CompareItemBitmap(source);
        }

        @Override
        public CompareItemBitmap[] newArray(int size)
        {
            return new CompareItemBitmap[size];
        }
    };

    /**
     * Reads source, sourceType and imgType in the same order writeToParcel writes them.
     */
    protected CompareItemBitmap(Parcel source) {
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
