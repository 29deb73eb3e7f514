/*
 * Robolectric tests of the order screen and its list adapter. They cover how a row shows price,
 * discount, receipt, options and payment, the send row that follows unsent items, what survives
 * recreation, the opening rules by API version and shift, and leaving with unsent items. They also
 * check how getSelected builds a selection for each usage and classes it as New, Old, Mixed or
 * Empty. The row, text and newItem helpers build views straight from the adapter and unsent items
 * from the service's products, so a test can read what the waiter sees without drawing the list.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gr.com.telnelio.android.go.OrderActivity.PlaceholderFragment.SelectedType;
import gr.com.telnelio.android.go.OrderActivity.PlaceholderFragment.SelectedUsage;
import gr.com.telnelio.android.go.adapter.OrderItemAdapter;
import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.dto.OrderItemPreferenceDto;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class OrderTest extends AppTest {

    static View row(OrderActivity activity, int position) {
        ListView list = list(activity);
        // Passing no recycled view gives a fresh view each call, which reflects the item's current
        // state.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static OrderItem newItem(OrderActivity activity, int productId) {
        // The item gets only a product and that product's price, and once added through
        // addOrderItems it counts as unsent.
        OrderItem item = new OrderItem();
        item.setProduct(SimpleGoApplication.getService().findProduct(productId));
        item.setPrice(item.getProduct().getPrice());
        return item;
    }

    @Test
    public void listsTheItemsWithPriceDiscountReceiptOptionsAndPayment() throws Exception {
        seed(1, 1, 3, 2);
        server.findItem(1).setDiscount(money("0.50"));
        server.findItem(1).setReceipt(1);
        server.findItem(2).setPaid(true);
        OrderItemPreferenceDto tzatziki = new OrderItemPreferenceDto();
        tzatziki.setPreferenceId(5);
        tzatziki.setQuantity(2);
        server.findItem(3).setPreferences(Collections.singletonList(tzatziki));
        server.findItem(3).setCustomComment("no ice");

        OrderActivity activity = openOrder(1);
        assertEquals("Table 1", activity.getSupportActionBar().getTitle());
        assertEquals(3, list(activity).getAdapter().getCount());

        View discounted = row(activity, 0);
        assertEquals("Coffee", text(discounted, R.id.productView));
        // The 2.50 coffee less its 0.50 discount shows as 2,00, with a comma as the decimal mark,
        // in the discount colour.
        assertTrue(text(discounted, R.id.priceView).contains("2,00"));
        assertEquals(activity.getResources().getColor(R.color.discount),
                ((TextView) discounted.findViewById(R.id.priceView)).getCurrentTextColor());
        // An item with a receipt shows the receipt image, and with no options its preferences view
        // is gone.
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.recImg).getVisibility());
        assertEquals(View.GONE, discounted.findViewById(R.id.preferencesView).getVisibility());

        View paid = row(activity, 1);
        // A paid row's price is struck through, and the adapter reports the row disabled.
        assertTrue((((TextView) paid.findViewById(R.id.priceView)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(list(activity).getAdapter().isEnabled(1));

        View withOptions = row(activity, 2);
        // Options print as quantity x name, followed by the free comment on its own line.
        assertEquals("2x Tzatziki\nno ice", text(withOptions, R.id.preferencesView));
        assertEquals(View.GONE, withOptions.findViewById(R.id.recImg).getVisibility());
        assertNotEquals(activity.getResources().getColor(R.color.discount),
                ((TextView) withOptions.findViewById(R.id.priceView)).getCurrentTextColor());
    }

    @Test
    public void newItemsAddTheSendRowAtTheEnd() throws Exception {
        seed(1, 1);
        OrderActivity activity = openOrder(1);
        // One sent item plus one new item gives three rows, and the third is the send row: a
        // Button that holds no item and has view type 1.
        fragment(activity).addOrderItems(Arrays.asList(newItem(activity, 4)));
        assertEquals(3, list(activity).getAdapter().getCount());
        assertTrue(row(activity, 2) instanceof Button);
        assertNull(list(activity).getAdapter().getItem(2));
        assertEquals(1, list(activity).getAdapter().getItemViewType(2));
        assertTrue(fragment(activity).hasUnsentItems());
        // so does an adapter made over a list that holds new items already
        assertEquals(3, new OrderItemAdapter(activity, R.layout.list_item_order_item,
                fragment(activity).order.getOrderItems()).getCount());

        // Removing the new item at position 1 and refreshing drops the send row as well, leaving
        // the one sent item.
        fragment(activity).adapter.remove(fragment(activity).adapter.getItem(1));
        fragment(activity).adapter.notifyDataSetChanged();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertFalse(fragment(activity).hasUnsentItems());
    }

    @Test
    public void aRotationKeepsTheListAndTheScreensDialog() throws Exception {
        seed(1, 1, 3);
        ActivityController<OrderActivity> screen = orderScreen(1);
        // Recreation must rebuild the list and bind the progress dialog to the new activity, not
        // to the destroyed one.
        screen.recreate();
        assertEquals(2, list(screen.get()).getAdapter().getCount());
        assertSame(screen.get(), fragment(screen.get()).pdialog.getOwnerActivity());
    }

    @Test
    public void theRealPriceIsThePriceLessTheDiscount() {
        OrderItem item = new OrderItem();
        item.setPrice(money("5.00"));
        assertEquals(money("5.00"), item.getRealPrice());
        item.setDiscount(money("1.50"));
        // The real price is 5.00 − 1.50 = 3.50, and with no discount it equals the price.
        assertEquals(money("3.50"), item.getRealPrice());
    }

    @Test
    public void withApiVersion1TheOrderOpens() throws Exception {
        seed(1, 1, 3);
        settings().edit().putString("api_version", "1").commit();
        OrderActivity activity = openOrder(1);
        assertFalse(activity.isFinishing());
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void anotherShiftsOrderClosesTheScreenUnlessLockedTablesMayOpen() throws Exception {
        seed(1, 1);
        // A shift different from the order's makes the screen finish as soon as it opens.
        settings().edit().putInt("shift", 8).commit();
        assertTrue(openOrder(1).isFinishing());
        // With can_locked_tables set to true, the same order stays open.
        settings().edit().putBoolean("can_locked_tables", true).commit();
        assertFalse(openOrder(1).isFinishing());
    }

    @Test
    public void backWithUnsentItemsAsksFirst() throws Exception {
        OrderActivity activity = openOrder(1);
        fragment(activity).addOrderItems(Arrays.asList(newItem(activity, 1)));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The negative button keeps the screen open, the positive one leaves, and an order with
        // nothing new leaves at once.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        OrderActivity empty = openOrder(2);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void theSelectionFollowsItsUsageAndTellsNewFromSent() throws Exception {
        seed(1, 1, 3);
        server.findItem(2).setPaid(true);
        OrderActivity activity = openOrder(1);
        OrderActivity.PlaceholderFragment fragment = fragment(activity);

        // nothing checked: the whole list, less what the usage leaves out
        assertEquals(1, fragment.getSelected(SelectedUsage.Payment).getItems().size());
        assertEquals(1, fragment.getSelected(SelectedUsage.Transfer).getItems().size());
        // Item 2 is paid, so Payment and Transfer drop it and count 1, Receipt keeps both rows,
        // and with only sent items the type is Old.
        assertEquals(2, fragment.getSelected(SelectedUsage.Receipt).getItems().size());
        assertEquals(SelectedType.Old, fragment.getSelected(SelectedUsage.Receipt).getSelectedType());

        fragment.addOrderItems(Arrays.asList(newItem(activity, 2)));
        // After a new item is added, the whole-list Order selection is Mixed, and NewRound counts
        // the two sent items and leaves out the new one.
        assertEquals(SelectedType.Mixed, fragment.getSelected(SelectedUsage.Order).getSelectedType());
        assertEquals(2, fragment.getSelected(SelectedUsage.NewRound).getItems().size());

        // checked rows only; a checked paid row is left out of a payment and a move
        list(activity).setItemChecked(1, true);
        // Row 1 is the paid item, so with only that row checked both Payment and Transfer are
        // Empty.
        assertEquals(SelectedType.Empty, fragment.getSelected(SelectedUsage.Payment).getSelectedType());
        assertEquals(SelectedType.Empty, fragment.getSelected(SelectedUsage.Transfer).getSelectedType());
        list(activity).setItemChecked(2, true);
        // Row 2 is the new item, so Payment sees New.
        assertEquals(SelectedType.New, fragment.getSelected(SelectedUsage.Payment).getSelectedType());
        // a new round leaves out new items only
        assertEquals(SelectedType.Old, fragment.getSelected(SelectedUsage.NewRound).getSelectedType());
        list(activity).setItemChecked(0, true);
        // Checking sent row 0 as well gives Mixed, and unchecking the new row brings it back to
        // Old.
        assertEquals(SelectedType.Mixed, fragment.getSelected(SelectedUsage.Payment).getSelectedType());
        list(activity).setItemChecked(2, false);
        assertEquals(SelectedType.Old, fragment.getSelected(SelectedUsage.Payment).getSelectedType());
    }
}
