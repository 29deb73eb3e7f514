/*
 * Robolectric tests of deleting order items: rows are checked, the delete menu action asks for a
 * staff code and then a reason, and the server's recorded cancellations and open order are
 * compared with what the screen shows. The reasons helper drives that opening part and returns
 * only once the fragment's progress dialog has closed, so each test picks from a finished list.
 * Some tests hold the server's monitor in a synchronized block, which lets them check the screen
 * before the server's reply arrives.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import gr.telnelio.android.go.datamodel.dto.CancelDto;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CancelTest extends AppTest {

    /** Checks the row and opens the cancellation reasons with the code. */
    static void reasons(OrderActivity activity, int row, String code) throws Exception {
        // Checking the row before the delete action makes the selection, rather than the whole
        // list, the thing that is cancelled.
        list(activity).setItemChecked(row, true);
        menu(activity, R.id.action_delete);
        enterCode(code);
        // The progress dialog must be gone before the caller's pick, so the wait ends only when
        // loading is over.
        waitFor(() -> !fragment(activity).pdialog.isShowing());
    }

    @Test
    public void sentItemsAreCancelledWithAReason() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = openOrder(1);
        // a changed setting makes a new service: the reasons are its first list
        settings().edit().putString("api_version", "0").commit();
        reasons(activity, 0, "3333");
        synchronized (server) {
            // the server answers after this block: the screen does not wait for it
            pick(0);
            // While the server is held, both rows still show, which proves the removal waits for
            // the server's answer.
            assertEquals(2, fragment(activity).adapter.getCount());
        }
        // When the block ends the reply lands, and the list drops to the one row left.
        waitFor(() -> fragment(activity).adapter.getCount() == 1);
        CancelDto cancelled = server.cancellations.get(0);
        assertEquals("Wrong order", cancelled.getReason());
        // Only the checked row's item id, 1, is sent, so the other item stays open on the server.
        assertEquals(Arrays.asList(1), cancelled.getOrderItemId());
        assertEquals(1, server.openOrder(1).getOrderItems().size());
        assertEquals(1, fragment(activity).adapter.getCount());
        // Cancelling part of the order keeps the screen open, unlike the receipt test where every
        // row goes.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withAReceiptTheWaiterCancelsReturnsOrDoesNothing() throws Exception {
        // Every item gets a receipt, so each cancellation also needs one of three dialog buttons
        // after the reason.
        seed(1, 1, 3, 2);
        for (int id = 1; id <= 3; id++) {
            server.findItem(id).setReceipt(1);
        }
        OrderActivity activity = openOrder(1);
        // The buttons run in this order: negative cancels, positive returns, neutral does nothing,
        // matching the three cancellations read below.
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int i = 0; i < buttons.length; i++) {
            reasons(activity, 0, "3333");
            pick(0);
            click(buttons[i]);
            // Each pass removes one of the three rows, so the expected counts are 2, 1, 0, and
            // left is a fresh local so the lambda can capture it.
            int left = 2 - i;
            waitFor(() -> fragment(activity).adapter.getCount() == left);
        }
        assertEquals(3, server.cancellations.size());
        CancelDto cancel = server.cancellations.get(0), giveBack = server.cancellations.get(1),
                nothing = server.cancellations.get(2);
        assertTrue(cancel.CancelOrder && cancel.CancelInvoices && !cancel.IsReturn && !cancel.DoNothing);
        assertTrue(giveBack.IsReturn && giveBack.CancelInvoices && !giveBack.CancelOrder && !giveBack.DoNothing);
        assertTrue(nothing.DoNothing && !nothing.IsReturn && !nothing.CancelOrder);
        // The do-nothing choice sends CancelInvoices as null, not false.
        assertNull(nothing.CancelInvoices);
        // Removing the last row closes the screen, and the order is no longer open on the server.
        assertTrue(activity.isFinishing());
        assertNull(server.openOrder(1));
    }

    @Test
    public void newItemsAreJustRemoved() throws Exception {
        OrderActivity activity = ActionsTest.withNewItems(1, 1, 2);
        list(activity).setItemChecked(0, true);
        // New, unsent items are removed on the spot, with no code or reason and nothing sent to
        // the server.
        menu(activity, R.id.action_delete);
        assertEquals(2, fragment(activity).adapter.getCount());
        assertEquals("Beer", fragment(activity).adapter.getItem(0).getProduct().getName());
        assertTrue(server.cancellations.isEmpty());
    }

    @Test
    public void aMixedSelectionIsDeletedAfterAskingAndTheSentItemsGetTheirReceipt() throws Exception {
        seed(1, 1);
        OrderActivity activity = ActionsTest.withNewItems(1, 2);
        // One sent item plus new items with nothing checked is a mixed selection, so a
        // confirmation dialog comes first.
        menu(activity, R.id.action_delete);
        synchronized (server) {
            click(AlertDialog.BUTTON_POSITIVE);
            // The held server keeps its reply back, so the screen stays open until the deletion is
            // answered.
            assertFalse(activity.isFinishing());
        }
        waitFor(activity::isFinishing);
        // The sent item goes out with a fixed reason text, and it gets a receipt on the server.
        assertEquals("Delete Order Items", server.cancellations.get(0).getReason());
        assertNotNull(server.findItem(1).getReceipt());
    }

    @Test
    public void aCodeWithoutThePrivilegeIsRefused() throws Exception {
        seed(1, 1);
        OrderActivity activity = openOrder(1);
        list(activity).setItemChecked(0, true);
        menu(activity, R.id.action_delete);
        // The code 2222 is refused with a toast, and no cancellation is recorded.
        enterCode("2222");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.cancellations.isEmpty());
    }
}
