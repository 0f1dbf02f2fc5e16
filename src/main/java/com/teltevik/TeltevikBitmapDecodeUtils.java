/*
 * Decodes images into Bitmaps scaled down to fit an optional maximum width and height. Each decode
 * makes two passes. A bounds-only pass reads the source size, getInOptions turns that size into a
 * sample size and memory options, and a second pass decodes the pixels. The single-stream entry
 * point buffers the whole stream first, because the bounds pass uses up the stream it reads. On a
 * low-memory device, bitmaps are asked for in a lower-colour config.
 */
package com.teltevik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltevik.data.TeltevikPrivateConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TeltevikBitmapDecodeUtils {

    private static final String TAG = "TeltevikBitmapDecodeUtils";

    public static Bitmap decodeBitmapFromByteArray(byte[] bitmapData, int maxWidth, int maxHeight,
                                                   String imageName, boolean imageFromNetwork) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // In the bounds-only pass, BitmapFactory fills outWidth and outHeight without allocating
        // pixels. calculateInSampleSize needs those sizes.
        boundsOptions.inJustDecodeBounds = true;

        if (bitmapData == null) {
            Log.w(true, TAG, "Null byte array, image name is:" + imageName + " . image is from network:" + imageFromNetwork
                    + ". maxWidth: " + maxWidth + " maxHeight: " + maxHeight);
            return null;
        }
        // The return value is ignored. Only the size written into boundsOptions matters here.
        BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, boundsOptions);

        BitmapFactory.Options inOptions = getInOptions(maxWidth, maxHeight, boundsOptions);

        Bitmap b = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, inOptions);

        Log.v(TAG, "Decoded width: " + inOptions.outWidth + " decoded height: " + inOptions.outHeight);
        if (b == null) {
            Log.w(true, TAG, "Could not deode image from byte array, image name is:" + imageName + " . image is from network:" + imageFromNetwork
                    + " Decoded width: " + inOptions.outWidth + " decoded height: " + inOptions.outHeight
                    + ". maxWidth: " + maxWidth + " maxHeight: " + maxHeight
                    + " origWidth: " + boundsOptions.outWidth + " origHeight: " + boundsOptions.outHeight);
        }
        return b;
    }

    public static Bitmap decodeBitmapFromStream(InputStream inputStream,
                                                int maxWidth, int maxHeight,
                                                String imageName, boolean imageFromNetwork) {
        // A null stream gives an empty array, and a read error keeps whatever bytes were read
        // before it.
        byte[] data = readAll(inputStream);
        // Two independent streams over the same bytes: the first is decoded, the second serves the
        // bounds pass. One stream could not serve both, because the bounds pass consumes it.
        return decodeBitmapFromStream(new ByteArrayInputStream(data), new ByteArrayInputStream(data),
                maxWidth, maxHeight, imageName, imageFromNetwork);
    }

    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.v(TAG, "Could not read image stream: " + e);
        }
        return out.toByteArray();
    }

    public static Bitmap decodeBitmapFromStream(InputStream inputStream, InputStream boundsStream,
                                                int maxWidth, int maxHeight,
                                                String imageName, boolean imageFromNetwork) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        // The bounds stream is read before inputStream is touched. Callers must pass two separate
        // streams, each positioned at the start of the image.
        BitmapFactory.decodeStream(boundsStream, null, boundsOptions);

        BitmapFactory.Options inOptions = getInOptions(maxWidth, maxHeight, boundsOptions);

        Bitmap b = BitmapFactory.decodeStream(inputStream, null, inOptions);

        Log.v(TAG, "Decoded width: " + inOptions.outWidth + " decoded height: " + inOptions.outHeight);
        if (b == null) {
            Log.w(true, TAG, "Could not deode image from stream, image name is:" + imageName + " . image is from network:" + imageFromNetwork
                    + " Decoded width: " + inOptions.outWidth + " decoded height: " + inOptions.outHeight
                    + ". maxWidth: " + maxWidth + " maxHeight: " + maxHeight
                    + " origWidth: " + boundsOptions.outWidth + " origHeight: " + boundsOptions.outHeight);
        }
        return b;
    }

    private static BitmapFactory.Options getInOptions(int maxWidth, int maxHeight, BitmapFactory.Options boundsOptions) {
        int sampleSize;
        // Both maxima zero means "no limit", so the image decodes at full size without looking at
        // the bounds.
        if (maxHeight == 0 && maxWidth == 0) {
            sampleSize = 1;
        } else {
            sampleSize = calculateInSampleSize(boundsOptions, maxWidth, maxHeight);
        }
        Log.v(TAG, "Calculated sample size to be: " + sampleSize + " maxWidth: " + maxWidth + " maxHeight: " + maxHeight
                + " origWidth: " + boundsOptions.outWidth + " origHeight: " + boundsOptions.outHeight);

        BitmapFactory.Options inOptions = new BitmapFactory.Options();
        inOptions.inInputShareable = true;
        inOptions.inPurgeable = true;
        inOptions.inSampleSize = sampleSize;
        inOptions.inJustDecodeBounds = false;
        // On low-memory devices the decoder is asked for 16-bit pixels instead of the default
        // 32-bit format, which roughly halves the bitmap's memory.
        if (TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
            inOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
        return inOptions;
    }

    private static int calculateInSampleSize(BitmapFactory.Options boundsOptions, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = boundsOptions.outHeight;
        final int width = boundsOptions.outWidth;
        // A zero maximum in one dimension means that dimension is unconstrained. Using the image's
        // own size makes its ratio 1. Example: maxWidth 0 and maxHeight 100 with a 400x250 image
        // give widthRatio 1 and heightRatio floor(250/100)=2, so the sample size is 2.
        if (maxWidth == 0) {
            maxWidth = width;
        }
        if (maxHeight == 0) {
            maxHeight = height;
        }
        int inSampleSize = 1;

        // Images already within both limits keep a sample size of 1. Example: a 1000x800 image
        // with a 300x300 limit gives heightRatio floor(800/300)=2 and widthRatio
        // floor(1000/300)=3, so the sample size is 3 and the image decodes at about 333x266.
        if (height > maxHeight || width > maxWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int) Math.floor((float) height / (float) maxHeight);
            final int widthRatio = (int) Math.floor((float) width / (float) maxWidth);

            // Choose the larger ratio as inSampleSize value, so that both
            // dimensions of the decoded image fit within the requested
            // height and width.
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }

        // The configured ceiling caps downsampling. If it is below the computed ratio, the decoded
        // image may still be larger than the requested maximum.
        int maxInSampleSize = TeltevikPrivateConfig.getInstance().maxInSampleSize;

        return Math.min(inSampleSize, maxInSampleSize);
    }
}
