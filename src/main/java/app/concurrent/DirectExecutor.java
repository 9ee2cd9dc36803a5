package app.concurrent;

import java.util.concurrent.Executor;

/**
 * An executor that executes task directly in the calling thread.
 */
public final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        // Runs synchronously on the caller's thread, so any exception the task throws reaches the
        // caller.
        command.run();
    }
}
