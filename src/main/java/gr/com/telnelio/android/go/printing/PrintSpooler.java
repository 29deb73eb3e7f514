/*
 * Queues print jobs and sends each job's bytes over a raw TCP socket to port 9100 on the job's
 * printer host. A single background thread, started in the constructor, runs the whole loop.
 * addJob only enqueues. The worker blocks on the queue, calls print, and when print throws
 * PrintException it raises the job's retry count and schedules the job back onto the queue through
 * a daemon Timer.
 */
package gr.com.telnelio.android.go.printing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class PrintSpooler {
  private BlockingQueue<PrintJob> printJobs;
  /**
   * Created as a daemon timer, so pending retries do not keep the process alive.
   */
  private Timer timer = new Timer(true);

  public PrintSpooler() {
    printJobs = new LinkedBlockingDeque<>();

    Thread dequeThread = new Thread() {
      @Override
      public void run() {
        while (true) {
          try {
            // take blocks until a job is available. An interrupt only logs and loops, so the
            // thread keeps running.
            final PrintJob job = printJobs.take();
            try {
              print(job);
            } catch (PrintException e) {
              job.setRetryCount(job.getRetryCount() + 1);
              e.printStackTrace();
              // Re-queues the job from the timer thread instead of sleeping here, so the worker
              // keeps draining other jobs while this one waits.
              timer.schedule(new TimerTask() {
                @Override
                public void run() {
                  printJobs.add(job);
                }
              }, job.getRetryCount() * 100 ^ 2);
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    };

    dequeThread.start();
  }

  protected void print(PrintJob job) throws PrintException {

    Socket socket = null;
    DataOutputStream outTo = null;
    DataInputStream inFrom = null;

    try {
      socket = new Socket();
      // Fails after one second if the printer cannot be reached, and the job then goes into the
      // retry path.
      socket.connect(new InetSocketAddress(job.getPrinter(), 9100), 1000);
      socket.setSoTimeout(4000);
      outTo = new DataOutputStream(socket.getOutputStream());
      inFrom = new DataInputStream(socket.getInputStream());

      outTo.write(job.getData());
      outTo.write(new byte[] { 0x1b, (byte) 'm' });
    } catch (UnknownHostException e) {
      e.printStackTrace();
      throw new PrintException("IO Exception");
    } catch (IOException e) {
      e.printStackTrace();
      throw new PrintException("IO Exception");
    } finally {
      // Closing the socket also closes its streams, so the later close calls act on already closed
      // streams.
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      if (outTo != null) {
        try {
          outTo.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (inFrom != null) {
        try {
          inFrom.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The queue is an unbounded LinkedBlockingDeque, so this never blocks and is safe to call from
   * any thread.
   */
  public void addJob(PrintJob printJob) {
    this.printJobs.add(printJob);
  }

  /**
   * An inner class, so every instance is tied to an enclosing spooler.
   */
  public class PrintException extends Exception {
    public PrintException(String detailMessage) {
      super(detailMessage);
    }
  }
}
