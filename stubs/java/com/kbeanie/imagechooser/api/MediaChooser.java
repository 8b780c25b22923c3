/* Stand-in for the image/video chooser library (not served by any registry): shared part that starts the gallery or camera intent and copies the returned file into the chooser's folder. */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Picks a file through the gallery intent (ACTION_GET_CONTENT with the mime type) or the capture
 * intent, depending on whether chooserType equals pickType or captureType. After the result,
 * takeFile returns the capture at the kept filePath, or copies the returned Uri into a new
 * timestamp-named file in the folder under external storage. For a capture, choose or reinitialize
 * must set filePath before takeFile. Failures end as exceptions whose message reason() hands on.
 */
abstract class MediaChooser {
    protected final Activity activity;
    protected final int chooserType;
    protected final String folderName;
    protected final boolean shouldCreateThumbnails;
    private final int pickType, captureType;
    private final String mimeType, captureAction, prefix, defaultExt;
    protected String filePath;

    MediaChooser(Activity activity, int chooserType, String folderName, boolean shouldCreateThumbnails,
                 int pickType, int captureType, String mimeType, String captureAction, String prefix, String defaultExt) {
        this.activity = activity;
        this.chooserType = chooserType;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
        this.pickType = pickType;
        this.captureType = captureType;
        this.mimeType = mimeType;
        this.captureAction = captureAction;
        this.prefix = prefix;
        this.defaultExt = defaultExt;
    }

    /** Starts the gallery (returns null) or the camera (returns the path the capture is written to). */
    public String choose() throws Exception {
        Intent intent;
        if (chooserType == pickType) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mimeType);
            filePath = null;
        } else if (chooserType == captureType) {
            File out = newFile(defaultExt);
            filePath = out.getAbsolutePath();
            Uri uri = Uri.fromFile(out);
            intent = new Intent(captureAction);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Clip data given here carries the grant, so the platform leaves the file: Uri as it is.
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + chooserType);
        }
        activity.startActivityForResult(intent, chooserType);
        return filePath;
    }

    /** Restores the capture path kept from an earlier choose(). */
    public void reinitialize(String path) {
        filePath = path;
    }

    public File getFolder() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName == null ? "" : folderName);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create folder " + dir);
        return dir;
    }

    File newFile(String ext) throws IOException {
        File dir = getFolder();
        long stamp = System.currentTimeMillis();
        File f;
        while ((f = new File(dir, prefix + stamp + ext)).exists())
            stamp++;
        return f;
    }

    /** The chosen file: the capture at the kept path, or the gallery Uri copied into the folder. */
    File takeFile(int requestCode, Intent data) throws IOException {
        if (requestCode != chooserType)
            throw new IOException("Request code " + requestCode + " does not belong to chooser type " + chooserType);
        File f;
        if (chooserType == captureType) {
            if (filePath == null)
                throw new IOException("No capture path kept");
            f = new File(filePath);
        } else {
            Uri uri = data == null ? null : data.getData();
            if (uri == null)
                throw new IOException("No data returned");
            f = newFile(extensionOf(uri));
            try {
                copy(uri, f);
            } catch (IOException e) {
                f.delete();
                throw e;
            }
        }
        if (!f.isFile() || f.length() == 0) {
            if (chooserType != captureType) f.delete();
            throw new IOException("Missing or empty file " + f);
        }
        return f;
    }

    private String extensionOf(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0 && name.length() - dot <= 6 && name.substring(dot + 1).matches("[A-Za-z0-9]+"))
            return name.substring(dot).toLowerCase();
        return defaultExt;
    }

    private void copy(Uri uri, File dest) throws IOException {
        String scheme = uri.getScheme();
        InputStream in = scheme == null || "file".equals(scheme)
                ? new FileInputStream(uri.getPath()) : activity.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("Cannot open " + uri);
        try {
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    static String reason(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
