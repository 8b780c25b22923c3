/*
 * Wraps VideoChooserManager so an Activity can start a video pick with one call. Each choose
 * method sets chooserType, builds a fresh manager with the stored folder name and listener, calls
 * choose(), and keeps the returned path in FilePath. reinitializevideoChooser reuses both values,
 * and with no setters here they only come from an earlier choose call; before one they are 0 and
 * null.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;

public class IRoidVideoChooser {
    private Activity context;
    private String FolderName;
    /**
     * Null until a choose or reinitialize method runs.
     */
    private VideoChooserManager videoChooserManager;
    private int chooserType;
    private VideoChooserListener videoChooserListener;

    public int getChooserType() {
        return chooserType;
    }

    private String FilePath;

    public String getFilePath() {
        return FilePath;
    }

    public IRoidVideoChooser(Activity context, String FolderName, VideoChooserListener videoChooserListener) {
        this.context = context;
        this.FolderName = FolderName;
        this.videoChooserListener = videoChooserListener;
    }

    public VideoChooserManager getvideoChooserManager() {
        return videoChooserManager;
    }


    public void ChooseFromGallery() {
        this.chooserType = 295;
        videoChooserManager = new VideoChooserManager(context, chooserType, FolderName, true);
        videoChooserManager.setVideoChooserListener(videoChooserListener);
        // Exceptions are printed and swallowed, leaving FilePath at its earlier value.
        try {
            FilePath = videoChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void ChooseFromCamera() {
        this.chooserType = 292;
        videoChooserManager = new VideoChooserManager(context, chooserType, FolderName, true);
        videoChooserManager.setVideoChooserListener(videoChooserListener);
        try {
            FilePath = videoChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void reinitializevideoChooser() {
        // Rebuilds the manager from stored state and passes it the saved path.
        videoChooserManager = new VideoChooserManager(context, chooserType, FolderName, true);
        videoChooserManager.setVideoChooserListener(videoChooserListener);
        videoChooserManager.reinitialize(FilePath);
    }

}
