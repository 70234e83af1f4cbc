/*
 * Static helpers that choose the CompareItem subclass for a photo source: Base64 text, a session
 * photo type with or without a session id, a URL, or an Android Bitmap.
 */
package com.lorritor.component;

import android.graphics.Bitmap;

public class CompareItemFactory {

    public static CompareItem fromBase64(String base64Photo) {
        return new CompareItemBase64(base64Photo);
    }

    /**
     * Each helper returns a new item and passes its arguments straight to the subclass
     * constructor.
     */
    public static CompareItem fromSession(CompareItemSession.PhotoType photoType) {
        return new CompareItemSession(photoType);
    }

    public static CompareItem fromSessionWithId(String sessionId, CompareItemSession.PhotoType photoType) {
        return new CompareItemSession(sessionId, photoType);
    }


    public static CompareItem fromUrl(String photoUrl) {
        return new CompareItemUrl(photoUrl);
    }

    public static CompareItem fromBitmap(Bitmap bitmap){
        return new CompareItemBitmap(bitmap);
    }
}
