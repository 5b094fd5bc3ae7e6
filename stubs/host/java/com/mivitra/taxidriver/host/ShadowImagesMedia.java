/*
 * Part of the host stand-in: MediaStore.Images.Media as Android has it. getBitmap reads the image
 * at the uri through the content resolver and decodes it, where Robolectric's own shadow returns
 * a blank 100x100 bitmap whatever the content. Registered for every run in
 * src/test/resources/robolectric.properties (shadows=).
 */
package com.mivitra.taxidriver.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
