package com.quicksdk.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.quicksdk.download.db.ThreadDAO;
import com.quicksdk.download.db.ThreadDAOImple;
import com.quicksdk.download.entitis.FileInfo;
import com.quicksdk.download.entitis.ThreadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the APKs the page asks for, one thread per package.
 * <p>
 * ACTION_START with the "fileInfo" extra starts (or resumes) the package's download; ACTION_STOP
 * pauses it. A task resumes from the bytes its ThreadDAO row records, with an HTTP Range request;
 * a server that answers the whole file instead makes it start over. Progress goes out as the
 * ACTION_UPDATE broadcast ("finished": percentage, "packageName"), the end as ACTION_DOWNLOADEND
 * ("packageName", "downUrl").
 */
public class DownloadService extends Service {

    private static final String TAG = "gamebox_download";

    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_DOWNLOADEND = "ACTION_DOWNLOADEND";

    /**
     * Where the APKs are saved, as "<DownloadPath><packageName>.apk".
     */
    public static String DownloadPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/gamebox/";

    /**
     * Progress is broadcast and stored at most this often.
     */
    private static final long UPDATE_INTERVAL = 500;

    /**
     * Keyed by package name, with at most one task per package. onStartCommand and onDestroy use
     * this map on the main thread, and each task removes itself from its own thread, so every
     * access synchronizes on the map.
     */
    private final Map<String, DownloadTask> mTasks = new HashMap<>();
    private ThreadDAO mDao;

    @Override
    public void onCreate() {
        super.onCreate();
        mDao = new ThreadDAOImple(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super.onStartCommand asks for a sticky restart, so the system can call this again with a
        // null intent. Such calls, and intents without "fileInfo", do nothing.
        if (intent != null && intent.getAction() != null) {
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            if (ACTION_START.equals(intent.getAction()) && fileInfo != null) {
                Log.d(TAG, "start: " + fileInfo.getPackageName());
                synchronized (mTasks) {
                    DownloadTask running = mTasks.get(fileInfo.getPackageName());
                    // A second start while a task is running is ignored, so no second connection
                    // is opened. A paused task may still be finishing its last buffer; it is
                    // replaced here, and its own cleanup then leaves the new entry alone.
                    if (running == null || running.isPause) {
                        DownloadTask task = new DownloadTask(fileInfo);
                        mTasks.put(fileInfo.getPackageName(), task);
                        task.start();
                    }
                }
            } else if (ACTION_STOP.equals(intent.getAction()) && fileInfo != null) {
                Log.d(TAG, "stop: " + fileInfo.getPackageName());
                synchronized (mTasks) {
                    DownloadTask task = mTasks.get(fileInfo.getPackageName());
                    if (task != null) {
                        // This only sets a flag. The thread reads it after each buffer, so the
                        // pause takes effect once the current read returns, which can take up to
                        // the 30 s read timeout.
                        task.isPause = true;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        synchronized (mTasks) {
            for (DownloadTask task : mTasks.values()) {
                // Without this the threads outlive the service. Each one saves its progress as it
                // stops.
                task.isPause = true;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the percentage, e.g. 5,242,880 of 20,971,520 bytes gives 25.0. An unknown end (0)
     * sends 0.
     */
    private void sendUpdate(String packageName, long finished, long end) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("finished", end > 0 ? (float) finished / end * 100 : 0f);
        intent.putExtra("packageName", packageName);
        sendBroadcast(intent);
    }

    private class DownloadTask extends Thread {

        private final FileInfo mFileInfo;
        /**
         * volatile because the main thread writes it and the download thread reads it.
         */
        volatile boolean isPause = false;

        DownloadTask(FileInfo fileInfo) {
            mFileInfo = fileInfo;
        }

        @Override
        public void run() {
            String packageName = mFileInfo.getPackageName();
            File dir = new File(DownloadPath);
            if (!dir.exists()) {
                // If the directory cannot be made, opening the file below throws and is handled
                // like any other failed download.
                dir.mkdirs();
            }
            File file = new File(dir, mFileInfo.getFileName());

            // The recorded task, if any, says how much is already on disk.
            ThreadInfo threadInfo;
            List<ThreadInfo> threads = mDao.queryThreads(packageName);
            // Only the first row is used, since there is one thread per package.
            if (threads.size() > 0) {
                threadInfo = threads.get(0);
                // A file that is missing, or shorter than the row says, cannot be continued at
                // that offset, so the download starts over.
                if (!file.exists() || file.length() < threadInfo.getFinished()) {
                    threadInfo.setFinished(0);
                }
            } else {
                threadInfo = new ThreadInfo();
                threadInfo.setUrl(mFileInfo.getUrl());
                threadInfo.setPackageName(packageName);
                threadInfo.setSavePath(file.getAbsolutePath());
                threadInfo.setIcon(mFileInfo.getIcon());
                threadInfo.setShowName(mFileInfo.getShowName());
                threadInfo.setStart(0);
                // This end is provisional; the server's answer replaces it before any byte is
                // written.
                threadInfo.setEnd(mFileInfo.getLength());
                threadInfo.setFinished(0);
                mDao.insertThread(threadInfo);
            }

            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream input = null;
            long finished = threadInfo.getFinished();
            long end = threadInfo.getEnd();
            try {
                conn = (HttpURLConnection) new URL(threadInfo.getUrl()).openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                // The Range header is sent only when resuming. A fresh download asks for the whole
                // file.
                if (finished > 0) {
                    conn.setRequestProperty("Range", "bytes=" + finished + "-");
                }
                int code = conn.getResponseCode();
                // A length of -1 (not sent) leaves end at 0 until the last byte is in.
                long length = conn.getContentLength();
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    // A 206 body holds only the rest of the file. E.g. resuming at 1,000,000 with
                    // a length of 4,000,000 gives end 5,000,000.
                    end = length >= 0 ? finished + length : 0;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server ignored the Range and is sending the whole file, so
                    // writing starts again at byte 0.
                    finished = 0;
                    end = length >= 0 ? length : 0;
                } else {
                    Log.e(TAG, "download " + packageName + " answered " + code);
                    // Nothing to resume: the page reads the package as not downloaded again.
                    mDao.deleteThread(packageName);
                    return;
                }
                // Stored before writing starts, so the row's end matches the server even if the
                // download stops early.
                mDao.updateThread(packageName, finished, end);

                raf = new RandomAccessFile(file, "rw");
                if (finished == 0) {
                    // Truncates the file so a shorter new download leaves no tail of the old one.
                    raf.setLength(0);
                }
                raf.seek(finished);
                input = conn.getInputStream();
                byte[] buffer = new byte[8 * 1024];
                int len;
                long time = System.currentTimeMillis();
                while ((len = input.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    finished += len;
                    // Database writes and broadcasts happen at most every 500 ms, not once per 8
                    // KB buffer.
                    if (System.currentTimeMillis() - time > UPDATE_INTERVAL) {
                        time = System.currentTimeMillis();
                        // Deleted by the page (delApk, clearAll*): stop, and report nothing for it.
                        if (mDao.queryThreads(packageName).isEmpty()) {
                            return;
                        }
                        mDao.updateThread(packageName, finished, end);
                        sendUpdate(packageName, finished, end);
                    }
                    // Checked after the buffer is written, so the saved progress matches the bytes
                    // on disk.
                    if (isPause) {
                        mDao.updateThread(packageName, finished, end);
                        sendUpdate(packageName, finished, end);
                        return;
                    }
                }
                // When the length was unknown, the bytes received become the end, so the last
                // update reads 100.
                if (end <= 0) {
                    end = finished;
                }
                // If the row was deleted during the last buffers, the download is neither marked
                // downloaded nor announced.
                if (mDao.queryThreads(packageName).isEmpty()) {
                    return;
                }
                mDao.updateThread(packageName, finished, end);
                mDao.setDownloaded(packageName);
                sendUpdate(packageName, finished, end);

                Intent intent = new Intent(ACTION_DOWNLOADEND);
                intent.putExtra("packageName", packageName);
                intent.putExtra("downUrl", threadInfo.getUrl());
                sendBroadcast(intent);
                Log.d(TAG, "downloaded " + packageName + " to " + file.getAbsolutePath());
            } catch (IOException e) {
                Log.e(TAG, "download " + packageName + " failed: " + e);
                // Keeps the progress so the next ACTION_START resumes from here.
                mDao.updateThread(packageName, finished, end);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                synchronized (mTasks) {
                    // A task removes only itself. A newer task started for the same package after
                    // a pause must stay in the map.
                    if (mTasks.get(packageName) == this) {
                        mTasks.remove(packageName);
                    }
                }
            }
        }
    }
}
