/*
 * Checks that DirectExecutor runs a task before execute returns, on the calling thread, and that
 * the task's exception reaches the caller.
 */
package app.concurrent;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class DirectExecutorTest {
    @Test
    public void runsTheTaskOnTheCallersThreadAndLetsItsExceptionThrough() {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        new DirectExecutor().execute(() -> ranOn.set(Thread.currentThread()));
        assertSame(Thread.currentThread(), ranOn.get());
        IllegalStateException failure = new IllegalStateException("task failed");
        // assertSame shows that the caller gets the very exception thrown, not a wrapper.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> new DirectExecutor().execute(() -> {
            throw failure;
        })));
    }
}
