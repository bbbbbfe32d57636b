package com.quicksdk.download.entitis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the download table: a package's APK, how many bytes of it are on disk (finished)
 * out of its whole length (end), and whether it is complete (isDownloaded 1).
 */
public class ThreadInfo {

    private int id;
    private String url;
    private String packageName;
    private String savePath;
    private String icon;
    private String showName;
    private long start;
    private long end;
    private long finished;
    /**
     * 1 once setDownloaded has run for the package.
     */
    private int isDownloaded;

    public ThreadInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    /**
     * The task as the page reads it (getRuningDownTask joins these into a JSON array). rate is
     * the percentage on disk with two decimals, "0.00" while the length is not known yet.
     */
    @Override
    public String toString() {
        // These key names are what the page reads, so renaming one breaks the page.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("packageName", packageName);
            json.put("downUrl", url);
            json.put("icon", icon);
            json.put("showName", showName);
            json.put("savePath", savePath);
            json.put("finished", finished);
            json.put("end", end);
            json.put("isDownloaded", isDownloaded);
            // The cast to float comes before the division, or integer division would give 0. For
            // example, finished 512 of end 2048 gives 25.00. An end of 0 or less gives 0.00.
            float rate = end > 0 ? (float) finished / end * 100 : 0;
            // String.format uses the device's default locale, so the decimal separator follows it.
            json.put("rate", String.format("%.2f", rate));
        } catch (JSONException e) {
            // A failed put keeps the keys added so far, and that partial JSON is returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
