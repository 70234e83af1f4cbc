package com.lorritor;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the upload tasks of the open SDK screen so that closing it cancels them.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    private final List<AsyncTask> tasks = new ArrayList<>();

    public static TaskManager getInstance() {
        return instance;
    }

    void add(AsyncTask task) {
        tasks.add(task);
    }

    /**
     * A cancelled task skips onPostExecute, so no result reaches a closed screen.
     */
    public void cancelAll() {
        for (AsyncTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
