/*
 * Checks PrintSpooler. A job is written as raw bytes to the port of its printer host, where the
 * test's printer listener reads it. A job whose print throws PrintException is retried with a
 * rising retry count until a try succeeds.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;

import gr.com.telnelio.android.go.printing.PrintJob;
import gr.com.telnelio.android.go.printing.PrintSpooler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PrintSpoolerTest extends AppTest {

    @Test
    public void aJobGoesRawToThePrintersPort() throws Exception {
        PrintJob job = new PrintJob();
        job.setPrinter("localhost");
        // The text is encoded as windows-1253, and the listener receives it back with ESC m
        // appended after it.
        job.setData("ΚΑΦΕΣ\n".getBytes("windows-1253"));
        new PrintSpooler().addJob(job);
        assertEquals("ΚΑΦΕΣ\n\u001bm", printer.received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedJobIsTriedAgainUntilItGoesOut() throws Exception {
        List<Integer> tries = Collections.synchronizedList(new ArrayList<Integer>());
        PrintSpooler spooler = new PrintSpooler() {
            @Override
            protected void print(PrintJob job) throws PrintException {
                tries.add(job.getRetryCount());
                if (tries.size() < 3) {
                    throw new PrintException("offline");
                }
            }
        };
        spooler.addJob(new PrintJob());
        waitFor(() -> tries.size() == 3);
        assertEquals(Arrays.asList(0, 1, 2), tries);
    }
}
