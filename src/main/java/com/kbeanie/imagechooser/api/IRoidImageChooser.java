/*
 * Wraps ImageChooserManager so an Activity can start an image pick with one call. Each choose
 * method sets chooserType, builds a fresh manager with the stored folder name and listener, calls
 * choose(), and keeps the returned path in FilePath. reinitializeImageChooser reuses the stored
 * chooserType and FilePath, so it relies on an earlier choose call or the setters; otherwise they
 * are still 0 and null.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;

public class IRoidImageChooser {
    private Activity context;
    private String FolderName;
    /**
     * Null until a choose or reinitialize method runs, so getImageChooserManager can return null.
     */
    private ImageChooserManager imageChooserManager;
    private int chooserType;
    private ImageChooserListener imageChooserListener;

    public int getChooserType() {
        return chooserType;
    }

    public void setChooserType(int chooserType) {
        this.chooserType = chooserType;
    }

    private String FilePath;

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    public IRoidImageChooser(Activity context, String FolderName, ImageChooserListener imageChooserListener) {
        this.context = context;
        this.FolderName = FolderName;
        this.imageChooserListener = imageChooserListener;
    }

    public ImageChooserManager getImageChooserManager() {
        return imageChooserManager;
    }


    public void ChooseFromGallery() {
        this.chooserType = 291;
        imageChooserManager = new ImageChooserManager(context, chooserType, FolderName, true);
        imageChooserManager.setImageChooserListener(imageChooserListener);
        // Failures from choose() are only printed; the caller gets no signal and FilePath keeps
        // its earlier value.
        try {
            FilePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void ChooseFromCamera() {
        this.chooserType = 294;
        imageChooserManager = new ImageChooserManager(context, chooserType, FolderName, true);
        imageChooserManager.setImageChooserListener(imageChooserListener);
        try {
            FilePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void reinitializeImageChooser() {
        // Builds a new manager from the last chooser type and hands it the saved path.
        imageChooserManager = new ImageChooserManager(context, chooserType, FolderName, true);
        imageChooserManager.setImageChooserListener(imageChooserListener);
        imageChooserManager.reinitialize(FilePath);
    }

}
