/*
 * Checks the app's service calls against the order server that the AppTest helpers (seed, waitFor,
 * settings, server) work with, and checks that cloud mode keeps the token out of the first bytes
 * sent. Callback results arrive through into() and are polled with waitFor before any assertion
 * reads them.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import gr.com.telnelio.android.go.service.CachedSimpleService;
import gr.telnelio.android.go.datamodel.Shift;
import gr.telnelio.android.go.datamodel.cloud.Store;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceTest extends AppTest {

    /**
     * Bridges a Retrofit callback to an AtomicReference: success stores the value, while failure
     * is rethrown instead of stored, so the reference stays null.
     */
    static <T> Callback<T> into(AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void success(T value, Response response) {
                result.set(value);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        };
    }

    @Test
    public void theServicesOtherCalls() throws Exception {
        // The cast throws ClassCastException unless the service is the caching kind, whose sync,
        // listTables and findProduct are used below.
        CachedSimpleService service = (CachedSimpleService) SimpleGoApplication.getService();
        assertEquals("stand-in 1.0", service.serverVersion());

        AtomicReference<Shift> shift = new AtomicReference<>();
        service.getShift(SHIFT, into(shift));
        AtomicReference<List<Store>> stores = new AtomicReference<>();
        JsonObject user = new JsonObject();
        user.addProperty("email", "waiter@example.com");
        service.getStores(user, into(stores));
        waitFor(() -> shift.get() != null && stores.get() != null);
        assertEquals(SHIFT, shift.get().getId());
        assertEquals("Harbour", stores.get().get(1).getName());

        seed(1, 1, 3);
        assertEquals(200, service.printAllReceipts().getStatus());
        assertNotNull(server.findItem(1).getReceipt());
        assertNotNull(server.findItem(2).getReceipt());

        // Renames a listed table locally; the assertion after sync needs that change to be gone.
        service.listTables().get(0).setName("changed here");
        service.sync();
        assertEquals("Table 1", service.listTables().get(0).getName());
        assertTrue(service.findProduct(1).getPreferencesGroups().get(0).getPreferences().size() == 2);
    }

    @Test
    public void inCloudModeTheTokenDoesNotGoOutInTheClear() throws Exception {
        // Port 0 takes any free loopback port, and this socket only listens, so it captures the
        // first bytes the app sends.
        try (ServerSocket cloud = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            settings().edit().putString("server_port", String.valueOf(cloud.getLocalPort()))
                    .putBoolean("cloud_mode", true).putString("cloud_token", "secret-token").commit();
            // Runs on a daemon thread because the call blocks on a socket that never answers; the
            // exception it ends with is expected.
            Thread call = new Thread(() -> {
                try {
                    SimpleGoApplication.getService().serverVersion();
                } catch (RuntimeException refused) {
                }
            });
            call.setDaemon(true);
            call.start();
            // If no connection comes within 10 seconds, accept throws SocketTimeoutException and
            // the test fails instead of hanging.
            cloud.setSoTimeout(10000);
            try (Socket request = cloud.accept()) {
                byte[] sent = new byte[4096];
                // Only the first read, at most 4096 bytes, is checked; ISO-8859-1 turns any byte
                // into one char, so decoding cannot fail.
                int length = request.getInputStream().read(sent);
                assertTrue(length > 0);
                assertFalse(new String(sent, 0, length, StandardCharsets.ISO_8859_1).contains("secret-token"));
            }
        }
    }
}
