package com.quicksdk.download.entitis;

import java.io.Serializable;

/**
 * One APK the page asked for: where it comes from, the file name it is saved under and the
 * package it installs. Travels to DownloadService as the "fileInfo" extra.
 */
public class FileInfo implements Serializable {

    /**
     * Serializable so it can travel as an Intent extra. DownloadService reads these fields from
     * it.
     */
    private int id;
    private String url;
    private String fileName;
    private String packageName;
    private long length;
    private long finished;
    private String icon;
    private String showName;

    /**
     * The arguments follow the field order. length and finished are adjacent longs and must not be
     * swapped.
     */
    public FileInfo(int id, String url, String fileName, String packageName, long length,
                    long finished, String icon, String showName) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.packageName = packageName;
        this.length = length;
        this.finished = finished;
        this.icon = icon;
        this.showName = showName;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLength() {
        return length;
    }

    public long getFinished() {
        return finished;
    }

    public String getIcon() {
        return icon;
    }

    public String getShowName() {
        return showName;
    }
}
