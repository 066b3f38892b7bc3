package app.webview;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background worker that runs the tasks handed to it in turn.
 */
public final class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
