// Stand-in for a kitchen printer: listens on this machine's port 9100, as a raw network printer
// does, and writes each job it receives, decoded as windows-1253, to its output.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class KitchenPrinter implements Runnable {
    public static final int PORT = 9100;
    /** Every job received, as text. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final ServerSocket socket = new ServerSocket();

    public KitchenPrinter() throws IOException {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(this, "kitchen-printer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket job = socket.accept()) {
                String text = new String(job.getInputStream().readAllBytes(), "windows-1253");
                System.out.println("Kitchen printer:\n" + text);
                received.add(text);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
