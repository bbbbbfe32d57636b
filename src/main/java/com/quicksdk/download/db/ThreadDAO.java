package com.quicksdk.download.db;

import com.quicksdk.download.entitis.ThreadInfo;

import java.util.List;

/**
 * Access to the recorded downloads, keyed by package name (one task per package).
 */
public interface ThreadDAO {

    /**
     * Records a new task; its id is set on the given object.
     */
    void insertThread(ThreadInfo threadInfo);

    /**
     * Deletes the task with this row id (the "id" of its JSON).
     */
    void deleteThreadById(String id);

    /**
     * In ThreadDAOImple this is deleteThreadBypkName and removes every row of the package.
     */
    void deleteThread(String packageName);

    void deleteThreadBypkName(String packageName);

    /**
     * Stores the bytes on disk and the whole length of a package's task.
     */
    void updateThread(String packageName, long finished, long end);

    /**
     * Marks a package's task complete.
     */
    void setDownloaded(String packageName);

    /**
     * Empty when the package has no task. package_name is not unique in the table, so several rows
     * can come back.
     */
    List<ThreadInfo> queryThreads(String packageName);

    /**
     * Every recorded task, unfinished and finished, oldest first: the page tells them apart by
     * isDownloaded, and clearAllEndApk finds the finished ones through this list.
     */
    List<ThreadInfo> getRuningDownTask();
}
