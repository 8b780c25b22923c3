/* Stand-in for the image chooser library (not served by any registry): picks an image from the gallery or camera and hands the original plus two JPEG thumbnails to the listener. */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImageChooserManager extends MediaChooser {
    public static final int PICK_PICTURE = 291, CAPTURE_PICTURE = 294;
    public static final int THUMBNAIL_SIZE = 400, THUMBNAIL_SMALL_SIZE = 100;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int chooserType, String folderName, boolean shouldCreateThumbnails) {
        super(activity, chooserType, folderName, shouldCreateThumbnails, PICK_PICTURE, CAPTURE_PICTURE,
                "image/*", MediaStore.ACTION_IMAGE_CAPTURE, "IMG_", ".jpg");
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Handles the result of the started intent on the calling thread; reports to the listener. */
    public void submit(int requestCode, Intent data) {
        ChosenImage image;
        try {
            File original = takeFile(requestCode, data);
            String path = original.getAbsolutePath();
            // Decoded from memory and written through streams: works the same on a device and on test hosts.
            byte[] bytes = Files.readAllBytes(original.toPath());
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            if (!hasImageHeader(bytes) || o.outWidth <= 0 || o.outHeight <= 0)
                throw new IOException("Not a readable image: " + path);
            o.inJustDecodeBounds = false;
            for (o.inSampleSize = 1; Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= THUMBNAIL_SIZE; )
                o.inSampleSize *= 2;
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            if (bmp == null)
                throw new IOException("Not a readable image: " + path);
            int dot = path.lastIndexOf('.');
            String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
            String thumb = shouldCreateThumbnails ? thumbnail(bmp, new File(base + "_thumb.jpg"), THUMBNAIL_SIZE) : path;
            String small = shouldCreateThumbnails ? thumbnail(bmp, new File(base + "_thumb_small.jpg"), THUMBNAIL_SMALL_SIZE) : path;
            image = new ChosenImage(path, thumb, small);
        } catch (Exception e) {
            if (listener != null) listener.onError(reason(e));
            return;
        }
        if (listener != null) listener.onImageChosen(image);
    }

    /** PNG, JPEG, GIF, BMP, WEBP or HEIF signature (some test hosts "decode" any bytes). */
    private static boolean hasImageHeader(byte[] b) throws IOException {
        if (b.length < 12) return false;
        String a = new String(b, 0, 12, "ISO-8859-1");
        return a.startsWith("\u0089PNG") || a.startsWith("\u00ff\u00d8") || a.startsWith("GIF8") || a.startsWith("BM")
                || (a.startsWith("RIFF") && a.startsWith("WEBP", 8)) || a.startsWith("ftyp", 4);
    }

    private static String thumbnail(Bitmap src, File dest, int max) throws IOException {
        int w = src.getWidth(), h = src.getHeight();
        float s = Math.min(1f, (float) max / Math.max(w, h));
        Bitmap b = s < 1f ? Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true) : src;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!b.compress(Bitmap.CompressFormat.JPEG, 85, jpeg))
            throw new IOException("Cannot write " + dest);
        Files.write(dest.toPath(), jpeg.toByteArray());
        return dest.getAbsolutePath();
    }
}
