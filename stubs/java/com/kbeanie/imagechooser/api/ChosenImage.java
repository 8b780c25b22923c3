/* Stand-in for the image chooser library (not served by any registry): paths of a chosen image and its two thumbnails. */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal, fileThumbnail, fileThumbnailSmall;

    public ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
