package gr.com.telnelio.android.go;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import gr.com.telnelio.android.go.service.SimpleServiceBase;
import gr.telnelio.android.go.datamodel.Order;
import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.KitchenPrinter;
import standin.OrderServer;

/**
 * Starts the order server's stand-in for each test and points the app's settings at it, with the
 * open shift logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int SHIFT = 7;
    static KitchenPrinter printer;
    OrderServer server;

    @Before
    public void startServer() throws Exception {
        if (printer == null) {
            printer = new KitchenPrinter();
        }
        printer.received.clear();
        server = new OrderServer(0);
        settings().edit().putString("server_address", "localhost")
                .putString("server_port", String.valueOf(server.port()))
                .putInt("shift", SHIFT).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static android.content.SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Places the products on the table through the app's service, as sent items. */
    static void seed(int tableId, int... productIds) {
        SimpleServiceBase service = SimpleGoApplication.getService();
        Order order = new Order();
        order.setTable(service.findTable(tableId));
        order.setOrderItems(new ArrayList<OrderItem>());
        for (int productId : productIds) {
            Product product = service.findProduct(productId);
            OrderItem item = new OrderItem();
            item.setProduct(product);
            item.setPrice(product.getPrice());
            item.setTaxRate(product.getTaxRate().getRate());
            order.getOrderItems().add(item);
        }
        service.placeOrder(order, SHIFT);
    }

    /** Opens the table's order and waits until its items are listed. */
    static OrderActivity openOrder(int tableId) throws Exception {
        return orderScreen(tableId).get();
    }

    static ActivityController<OrderActivity> orderScreen(int tableId) throws Exception {
        final ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                        .putExtra("tableId", tableId)).setup();
        waitFor(() -> fragment(screen.get()).adapter != null || screen.get().isFinishing());
        return screen;
    }

    static OrderActivity.PlaceholderFragment fragment(OrderActivity activity) {
        return (OrderActivity.PlaceholderFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("orderList");
    }

    static ListView list(OrderActivity activity) {
        return (ListView) activity.findViewById(R.id.orderItemListView);
    }

    /** Clicks a button of the dialog on top. */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(OrderActivity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** Waits for a dialog other than the progress dialog to show. */
    static AlertDialog shownDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers the code dialog on top and waits for what follows it. */
    static AlertDialog enterCode(String code) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        click(AlertDialog.BUTTON_POSITIVE);
        // the progress dialog shows first; what follows is a toast or another dialog
        waitFor(() -> ShadowToast.getLatestToast() != null || (ShadowAlertDialog.getLatestAlertDialog() != dialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks a row of the list dialog on top. */
    static void pick(int row) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BigDecimal money(String value) {
        return new BigDecimal(value);
    }
}
