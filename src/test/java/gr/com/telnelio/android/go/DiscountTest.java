/*
 * Drives discounts on an order. A reason list, opened with a staff code, gives either a fixed
 * amount, which is shared over the items, or a percentage. A special choice starts
 * DiscountActivity, whose seek bar, percent field and cash field become a fraction that is
 * returned to the order screen. The reasons helper waits for the progress dialog to close before a
 * pick, as the cancel tests do. discountScreen builds the discount screen on its own for a given
 * undiscounted total, so its arithmetic can be checked without an order.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DiscountTest extends AppTest {

    /** Opens the discount reasons of the order with the code. */
    static OrderActivity reasons(OrderActivity activity, String code) throws Exception {
        menu(activity, R.id.action_discount);
        enterCode(code);
        // A pick made while the progress dialog is still showing would meet an unfinished load, so
        // the helper waits first.
        waitFor(() -> !fragment(activity).pdialog.isShowing());
        return activity;
    }

    @Test
    public void aFixedReasonIsSharedOverTheUndiscountedTotal() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = reasons(openOrder(1), "2222");
        synchronized (server) {
            // the server answers after this block: the screen does not wait for it
            pick(0);
            // The held server has not answered yet, so the row still shows no discount.
            assertNull(fragment(activity).adapter.getItem(0).getDiscount());
        }
        waitFor(() -> fragment(activity).adapter.getItem(0).getDiscount() != null);
        // 2.00 off 5.50
        assertEquals(2.50 * 2 / 5.5, server.findItem(1).getDiscount().doubleValue(), 1e-6);
        // Each item takes a share of the 2.00 in proportion to its price: 2.50 of 5.50 gives about
        // 0.909, and 3.00 gives about 1.091, which add up to 2.00.
        assertEquals(3.00 * 2 / 5.5, server.findItem(2).getDiscount().doubleValue(), 1e-6);
        assertEquals(2.50 * 2 / 5.5, fragment(activity).adapter.getItem(0).getDiscount().doubleValue(), 1e-6);
    }

    @Test
    public void aFixedReasonOverTheTotalIsAWholeDiscountAndAPercentageIsTaken() throws Exception {
        seed(1, 1, 3);
        // Item 1 now costs 1.50, so a fixed reason worth more than that is capped at the item's
        // whole price.
        server.findItem(1).setPrice(money("1.50"));
        OrderActivity activity = openOrder(1);
        list(activity).setItemChecked(0, true);
        reasons(activity, "3333");
        pick(0);
        waitFor(() -> server.findItem(1).getDiscount() != null);
        // Only the checked item is discounted, by all of its 1.50 and no more, and item 2 stays
        // untouched.
        assertEquals(1.50, server.findItem(1).getDiscount().doubleValue(), 1e-9);
        assertNull(server.findItem(2).getDiscount());

        reasons(activity, "2222");
        pick(1);
        waitFor(() -> server.findItem(2).getDiscount() != null);
        // A second pick, from the list opened with 2222, gives item 2 a discount of 1.50, while
        // item 1 keeps the one it already has.
        assertEquals(1.50, server.findItem(2).getDiscount().doubleValue(), 1e-9);
    }

    @Test
    public void aCodeWithoutThePrivilegeIsRefused() throws Exception {
        seed(1, 1);
        // The code 1111 is refused with a toast, so item 1's discount stays null.
        reasons(openOrder(1), "1111");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(server.findItem(1).getDiscount());
    }

    @Test
    public void theSpecialDiscountReturnsItsFraction() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = reasons(openOrder(1), "2222");
        // The negative button of the reasons dialog starts DiscountActivity for a result, with
        // request code 3 and the undiscounted total of 5.50.
        click(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(5.50, started.intent.getDoubleExtra("noDiscountTotal", 0), 1e-9);

        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class, started.intent).setup().get();
        ((SeekBar) discount.findViewById(R.id.seekBar)).setProgress(20);
        // A bar at 20 means 20 percent: 5.50 × 0.20 = 1.10 off, which leaves 4.40.
        assertEquals("1.10", ((TextView) discount.findViewById(R.id.discount)).getText().toString());
        assertEquals("4.40", ((TextView) discount.findViewById(R.id.new_total)).getText().toString());
        discount.onDiscount(null);
        assertEquals(Activity.RESULT_OK, shadowOf(discount).getResultCode());

        // The result is delivered by hand; item 2's 0.60 is 20 percent of its 3.00.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(discount).getResultIntent());
        waitFor(() -> server.findItem(2).getDiscount() != null);
        assertEquals(0.60, server.findItem(2).getDiscount().doubleValue(), 1e-9);
    }

    static DiscountActivity.PlaceholderFragment discountScreen(double total) {
        // Only the noDiscountTotal extra is passed, so the fraction depends on nothing but the
        // typed input and that total.
        DiscountActivity activity = Robolectric.buildActivity(DiscountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscountActivity.class)
                        .putExtra("noDiscountTotal", total)).setup().get();
        return activity.fragment;
    }

    @Test
    public void thePercentIsAWholeNumberUpToAHundred() throws Exception {
        DiscountActivity.PlaceholderFragment screen = discountScreen(20);
        EditText percent = (EditText) screen.getView().findViewById(R.id.editText_percent);
        assertEquals("0%", percent.getText().toString());
        // Each triple is the typed text, the expected fraction, and what the field shows once
        // focus leaves it: 150 is clamped to 100%, and text that is not a number becomes 0%.
        for (String[] typed : new String[][] {{"35", "0.35", "35%"}, {"150", "1.0", "100%"}, {"abc", "0.0", "0%"}}) {
            percent.requestFocus();
            percent.setText(typed[0]);
            // Moving focus to the parent layout is what makes the field reread and rewrite its
            // text.
            screen.getView().findViewById(R.id.parentLayout).requestFocus();
            assertEquals(Double.parseDouble(typed[1]), screen.getDiscountPercent(), 1e-9);
            assertEquals(typed[2], percent.getText().toString());
        }
        // a percent typed after cash counts, even one where the bar already is
        ((EditText) screen.getView().findViewById(R.id.editText_cash)).setText("5");
        percent.requestFocus();
        percent.setText("0");
        screen.getView().findViewById(R.id.parentLayout).requestFocus();
        assertEquals(0, screen.getDiscountPercent(), 1e-9);
    }

    @Test
    public void cashIsAFractionOfTheTotalKeptBetweenNoneAndAll() throws Exception {
        DiscountActivity.PlaceholderFragment screen = discountScreen(20);
        // Choosing cash makes the cash field visible.
        screen.getView().findViewById(R.id.choice_cash).performClick();
        assertEquals(android.view.View.VISIBLE, screen.getView().findViewById(R.id.view_cash).getVisibility());
        EditText cash = (EditText) screen.getView().findViewById(R.id.editText_cash);
        // On a total of 20.00: 5 is 0.25 and leaves 15.00, 30 is capped at all of it and leaves
        // 0.00, and -3 or text that is not a number count as no discount and leave 20.00.
        for (String[] typed : new String[][] {{"5", "0.25", "15.00"}, {"30", "1.0", "0.00"}, {"-3", "0.0", "20.00"}, {"x", "0.0", "20.00"}}) {
            cash.setText(typed[0]);
            assertEquals(Double.parseDouble(typed[1]), screen.getDiscountPercent(), 1e-9);
            assertEquals(typed[2], ((TextView) screen.getView().findViewById(R.id.new_total)).getText().toString());
        }
        // With a total of zero the fraction still prints as 0.00, so it is a finite number, not
        // NaN.
        assertEquals("0.00", String.format("%.2f", discountScreen(0).getDiscountPercent()));
    }
}
