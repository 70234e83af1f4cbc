/*
 * Holds one comparison image as the inherited strings source, sourceType and imgType, and carries
 * them through Android Parcels. The path constructor turns an image file into Base64 text, while
 * writeToParcel and the Parcel constructor move the three strings in one fixed order.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.common.ImageUtils;

/**
 * RealID比对数据
 */

public class CompareItemBase64 extends CompareItem implements Parcelable
{
    public CompareItemBase64(String source, String sourceType, String imgType)
    {
        super(source, sourceType, imgType);
    }

    /**
     * Fixes sourceType to "2" and imgType to "1". The path passed to super only fills source until
     * the next line replaces it with the Base64 text from ImageUtils.compressFileToBase64, called
     * with 450 and 450.
     */
    public CompareItemBase64(String imgPath)
    {
        super(imgPath, "2", "1");
        source = ImageUtils.compressFileToBase64(imgPath, 450, 450);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(sourceType);
        dest.writeString(imgType);
    }

    public static final Creator<CompareItemBase64> CREATOR = new Creator<CompareItemBase64>()
    {
        @Override
        public CompareItemBase64 createFromParcel(Parcel source)
        {
            return new CompareItemBase64(source);
        }

        @Override
        public CompareItemBase64[] newArray(int size)
        {
            return new CompareItemBase64[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes, source then sourceType then imgType; changing one
     * side alone would swap field values.
     */
    protected CompareItemBase64(Parcel source) {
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
