/*
 * Drives OrderActivity against the order server and kitchen printer that AppTest sets up. Each
 * test checks what an order action leaves on the server, on the screen and in the printed tickets.
 * withNewItems opens a table's order and adds unsent items one product at a time. ticket takes the
 * next ticket the printer received, waiting up to ten seconds.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import gr.telnelio.android.go.datamodel.dto.OrderDto;
import gr.telnelio.android.go.datamodel.dto.OrderItemDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.OrderServer;

public class ActionsTest extends AppTest {

    /**
     * Each product goes through its own addOrderItems call, so the items arrive as new, unsent
     * rows in the given order.
     */
    static OrderActivity withNewItems(int tableId, int... productIds) throws Exception {
        OrderActivity activity = openOrder(tableId);
        for (int productId : productIds) {
            fragment(activity).addOrderItems(Arrays.asList(OrderTest.newItem(activity, productId)));
        }
        return activity;
    }

    String ticket() throws InterruptedException {
        // poll returns null on timeout, and the assertion turns that into a failure naming the
        // missing ticket.
        String ticket = printer.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no kitchen ticket", ticket);
        return ticket;
    }

    @Test
    public void theSendRowPlacesTheNewItemsAndTheKitchenPostsPrintTheirOwn() throws Exception {
        OrderActivity activity = withNewItems(1, 2, 4);
        // With two new items at rows 0 and 1, row 2 is the send row. Its view is built straight
        // from the adapter and clicked.
        list(activity).getAdapter().getView(2, null, list(activity)).performClick();
        waitFor(activity::isFinishing);
        assertEquals(2, server.openOrder(1).getOrderItems().size());
        // The two products go to different posts, so two separate tickets come out, checked in the
        // order the items were added.
        assertEquals("ΠΑΡΑΓΕΛΙΑ\nBeer\n\n\n\n\n\u001bm", ticket());
        assertEquals("ΠΑΡΑΓΕΛΙΑ\nFish\n\n\n\n\n\u001bm", ticket());

        // the garden's table category has the bar's post only
        activity = withNewItems(3, 2, 4);
        // Table 3 is in the garden's category, so only the beer's post may print.
        activity.placeOrder(null);
        waitFor(activity::isFinishing);
        assertTrue(ticket().contains("Beer"));
        // A second ticket within a second would mean the fish printed outside its category's
        // posts.
        assertNull(printer.received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void sendingInAClosedShiftIsRefused() throws Exception {
        // Shift 8 differs from the open SHIFT that AppTest stores, so the server refuses the
        // placement.
        settings().edit().putInt("shift", 8).commit();
        OrderActivity activity = withNewItems(1, 2);
        activity.placeOrder(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Shift not open or Wrong Password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(server.openOrder(1));
    }

    @Test
    public void payingTheSelectionThenTheRestClosesTheTable() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = openOrder(1);
        // Checking row 0 selects only the first seeded item, product 1.
        list(activity).setItemChecked(0, true);
        menu(activity, R.id.action_pay);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        // Only the selected item's price reaches the payment screen as its total.
        assertEquals("2.50", ((TextView) payment.findViewById(R.id.total)).getText().toString());
        payment.findViewById(R.id.card).performClick();
        assertFalse(StaticValues.payWithCash);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        // The first result pays only the selection, and the order stays open.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> server.findItem(1).isPaid() && !fragment(activity).pdialog.isShowing());
        assertFalse(server.findItem(2).isPaid());
        assertTrue(fragment(activity).adapter.getItem(0).isPaid());
        assertFalse(activity.isFinishing());

        // The second result pays the remaining item, closes the order and finishes the screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(activity::isFinishing);
        assertTrue(server.findItem(2).isPaid());
        assertNull(server.openOrder(1));
    }

    @Test
    public void unsentItemsCannotBePaidDiscountedOrMoved() throws Exception {
        OrderActivity activity = withNewItems(1, 1);
        // Each of pay, discount and transfer must show a warning dialog instead of starting
        // another screen while items are unsent.
        for (int action : new int[] {R.id.action_pay, R.id.action_discount, R.id.action_transfer}) {
            menu(activity, action);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void movedItemsGoToTheChosenTable() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = openOrder(1);
        list(activity).setItemChecked(0, true);
        menu(activity, R.id.action_transfer);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertEquals("Move", started.intent.getStringExtra("action"));

        // The table picker's answer is given directly as a tableId extra of 2, the shape
        // TableActivity returns in Move mode.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("tableId", 2));
        waitFor(() -> "Items moved".equals(ShadowToast.getTextOfLatestToast()));
        // Only the unmoved item, product 3, is still listed for table 1.
        assertEquals(1, fragment(activity).adapter.getCount());
        assertEquals(3, server.openOrder(1).getOrderItems().get(0).getProductId());
        assertEquals(1, server.openOrder(2).getOrderItems().get(0).getProductId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void receiptsAreGivenToSentItems() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = openOrder(1);
        menu(activity, R.id.action_receipt);
        waitFor(() -> "Receipt printed".equals(ShadowToast.getTextOfLatestToast()));
        // Both sent items get receipt number 1 on the server.
        assertEquals(Integer.valueOf(1), server.findItem(1).getReceipt());
        assertEquals(Integer.valueOf(1), server.findItem(2).getReceipt());
        assertNotNull(fragment(activity).adapter.getItem(0).getReceipt());
    }

    @Test
    public void aReceiptWithNewItemsPlacesThemFirst() throws Exception {
        seed(1, 1);
        OrderActivity activity = withNewItems(1, 3);
        menu(activity, R.id.action_receipt);
        // New items are placed before the receipt is issued, so the seeded item and the new item
        // both end up with a receipt, and the screen finishes.
        waitFor(activity::isFinishing);
        OrderDto order = server.openOrder(1);
        assertEquals(2, order.getOrderItems().size());
        for (OrderItemDto item : order.getOrderItems()) {
            assertNotNull(item.getReceipt());
        }
    }

    @Test
    public void aScreenClosedWhileItsOrderReloadsForTheReceiptDoesNotCrash() throws Exception {
        // Collects uncaught exceptions from any thread through the default handler that is swapped
        // in below.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<OrderActivity> screen = orderScreen(1);
        OrderActivity activity = screen.get();
        fragment(activity).addOrderItems(Arrays.asList(OrderTest.newItem(activity, 2)));
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            menu(activity, R.id.action_receipt);
            // placed: its kitchen ticket is out
            ticket();
            synchronized (server) {
                // the placed order is reloaded now, and the server answers after the screen is gone
                waitFor(() -> !activity.pdialog.isShowing());
                screen.pause().stop().destroy();
            }
            // Gives a late reply up to about a second, 50 waits of 20 ms, to crash. The loop stops
            // at the first collected exception.
            for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
                Thread.sleep(20);
            }
        } finally {
            // Restored in finally so that a failing step does not leave later tests reporting into
            // this list.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void theOrderIsPrintedOnTheServer() throws Exception {
        seed(1, 1);
        OrderActivity activity = openOrder(1);
        synchronized (server) {
            // the server answers after this block: the screen does not wait for it
            menu(activity, R.id.action_print);
            // Still inside the block, so no toast can have come from the server's reply yet.
            assertNull(ShadowToast.getLatestToast());
        }
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server records 1 as printed, and the toast follows.
        assertEquals(Arrays.asList(1), server.printedOrders);
        assertEquals("Printing...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewRoundRepeatsTheSelectedItems() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = openOrder(1);
        // Row 1 is the second seeded item, product 3.
        list(activity).setItemChecked(1, true);
        menu(activity, R.id.action_newRound);
        waitFor(activity::isFinishing);
        OrderDto order = server.openOrder(1);
        assertEquals(3, order.getOrderItems().size());
        // The repeated item is appended as a third item with the selected product, and the order
        // stays OPEN.
        assertEquals(3, order.getOrderItems().get(2).getProductId());
        assertEquals(OrderServer.OPEN, order.getState());
    }
}
