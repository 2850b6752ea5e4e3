// Small replacement of uCrop's BitmapLoadUtils (com.yalantis.ucrop, not served; see
// com.yalantis.ucrop.UCrop): exifToDegrees.
package com.yalantis.ucrop.util;

import android.media.ExifInterface;

public class BitmapLoadUtils {
    /** The clockwise rotation an EXIF orientation asks for, in degrees. */
    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
