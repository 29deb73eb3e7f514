/*
 * Checks the app's default uncaught-exception handler: a thread that crashes leaves a .stacktrace
 * file in the Download folder of external storage, and the exception is then handed to whatever
 * handler was installed before. A recording handler is installed before any screen opens, and the
 * real one is put back afterwards.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CrashTest extends AppTest {

    @Test
    public void anUncaughtExceptionLeavesItsTraceAndReachesThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This is set before the screens open, so the app's handler finds it as the previous
        // handler and passes exceptions to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        try {
            openOrder(1);
            // Opening a second screen must not chain the handler again: one crash must give
            // exactly one hand-on and one trace file.
            openOrder(2);
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crash.start();
            crash.join();
        } finally {
            // Restoring in finally keeps the recording handler out of later tests even when a step
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(1, handedOn.size());
        assertEquals("boom", handedOn.get(0).getMessage());
        File[] traces = folder.listFiles((dir, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, traces.length);
        String trace = new String(Files.readAllBytes(traces[0].toPath()));
        // The trace opens with the app's version line and then holds the exception's class and
        // message.
        assertTrue(trace.startsWith("version: 1.0"));
        assertTrue(trace.contains("java.lang.IllegalStateException: boom"));
    }
}
