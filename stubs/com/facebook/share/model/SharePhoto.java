// Stand-in for the Facebook Share SDK's SharePhoto: one bitmap to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
