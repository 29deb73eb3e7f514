/*
 * Drives the product picking screen: the category and product lists, catalogue change and search,
 * the options screen with quantity, weight and comment, and editing a new order item by long
 * press. Chosen items collect in the static tempOrderItems list, which the order screen reads when
 * it receives the result, so most tests wait on that list's size. The helpers find the fragment in
 * the container and reach its list, whether the fragment's view is the list itself or a layout
 * holding the list as child 1. They label adapter rows by their text, or as quantity for OrderItem
 * rows, and tap rows or row buttons as a waiter would.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import gr.com.telnelio.android.go.adapter.QuantityAdapter;
import gr.telnelio.android.go.datamodel.OrderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;

public class ProductTest extends AppTest {

    static ProductCategoryActivity products(Intent intent) throws Exception {
        ProductCategoryActivity activity = Robolectric.buildActivity(ProductCategoryActivity.class, intent)
                .setup().get();
        // The wait ends only when a fragment is shown and its list has at least one row, so the
        // first load is over.
        waitFor(() -> shown(activity) != null && shownList(activity).getAdapter() != null
                && shownList(activity).getAdapter().getCount() > 0);
        return activity;
    }

    static Fragment shown(ProductCategoryActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView shownList(ProductCategoryActivity activity) {
        View view = shown(activity).getView();
        // The view is null until the fragment has created it. Otherwise it is either the ListView
        // itself or a group whose child at index 1 is the list.
        return view == null ? null : (ListView) (view instanceof ListView ? view
                : ((android.view.ViewGroup) view).getChildAt(1));
    }

    static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows holding an OrderItem are the quantity row. Every other row is labelled with its
            // toString, and that label is how tests find rows by text.
            rows.add(item instanceof OrderItem ? "quantity" : String.valueOf(item));
        }
        return rows;
    }

    /** Taps the row that shows the text and waits for the next screen's list. */
    static void tap(ProductCategoryActivity activity, String text) throws Exception {
        Fragment before = shown(activity);
        ListView list = shownList(activity);
        shadowOf(list).performItemClick(rows(list.getAdapter()).indexOf(text));
        // Idling the main looper runs the work the click posted. If the shown fragment then
        // differs, a new screen opened, and its list is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        if (shown(activity) != before) {
            waitFor(() -> shownList(activity) != null && shownList(activity).getAdapter() != null);
        }
    }

    static void waitForItems(int count) throws Exception {
        // Items are added after background work, so tests wait for the count rather than reading
        // the list at once.
        waitFor(() -> ProductCategoryActivity.tempOrderItems.size() == count);
    }

    /** Clicks a button of the row that shows the text, as the waiter does. */
    static void clickInRow(ProductCategoryActivity activity, String text, boolean plus) {
        ListView list = shownList(activity);
        // A ListView makes its children only during layout, so it is measured and laid out tall
        // enough for every row. The child index is the adapter position less the first visible
        // position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        View row = list.getChildAt(rows(list.getAdapter()).indexOf(text) - list.getFirstVisiblePosition());
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) row).getChildAt(i);
            // With plus true only the button_add Button is clicked, and with plus false every
            // other Button in the row is clicked.
            if (child instanceof android.widget.Button && (child.getId() == R.id.button_add) == plus) {
                child.performClick();
            }
        }
    }

    @Test
    public void aTapAddsOneUnitAndLeavingReturnsTheItemsToTheOrder() throws Exception {
        OrderActivity order = openOrder(1);
        order.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_product));
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        // Request code 1 marks adding products.
        assertEquals(1, started.requestCode);

        ProductCategoryActivity activity = products(started.intent);
        // The first list holds the categories.
        assertEquals("[Drinks, Food]", rows(shownList(activity).getAdapter()).toString());
        tap(activity, "Drinks");
        assertEquals("[Coffee, Beer]", rows(shownList(activity).getAdapter()).toString());
        tap(activity, "Beer");
        // A tap on a product with no options step adds one unit at that product's price, 4.00 for
        // Beer.
        waitForItems(1);
        assertEquals(money("4.00"), ProductCategoryActivity.tempOrderItems.get(0).getPrice());
        assertEquals(1, ProductCategoryActivity.tempOrderItems.get(0).getQuantity().intValue());

        activity.onBackPressed();
        activity.onBackPressed();
        // Two backs are needed to finish the activity from inside a category.
        assertTrue(activity.isFinishing());
        // The order takes RESULT_OK with no data and reads the new items from tempOrderItems, so
        // Beer becomes row 0 and is unsent.
        shadowOf(order).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Beer", fragment(order).adapter.getItem(0).getProduct().getName());
        assertTrue(fragment(order).hasUnsentItems());
    }

    @Test
    public void aCatalogueShowsItsProductsAtItsPricesAndTheSearchFindsThem() throws Exception {
        ProductCategoryActivity activity = products(new Intent());
        shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_change_catalog));
        ShadowAlertDialog picker = shadowOf(shownDialog());
        assertEquals("Basic catalogue", String.valueOf(picker.getAdapter().getItem(0)));
        // Item 2 of the picker selects pricebook 2. The wait also needs the category fragment's
        // progress dialog to close, so the reload is over.
        picker.clickOnItem(2);
        waitFor(() -> activity.getPricebookId() == 2 && !((ProductCategoryActivity.CategoryFragment)
                shown(activity)).pdialog.isShowing());

        ((EditText) shown(activity).getView().findViewById(R.id.search_box)).setText("sou");
        waitFor(() -> shownList(activity).getAdapter().getCount() == 1);
        View found = shownList(activity).getAdapter().getView(0, null, shownList(activity));
        // The search narrows the list to one product, whose price of 2.50 shows on its add button.
        assertEquals("2.50", ((android.widget.TextView) found.findViewById(R.id.addBtn)).getText().toString());
        ((EditText) shown(activity).getView().findViewById(R.id.search_box)).setText("");

        tap(activity, "Drinks");
        // Under catalogue 2, Drinks holds only Coffee, at 2.00, and the new item records pricebook
        // 2.
        assertEquals("[Coffee]", rows(shownList(activity).getAdapter()).toString());
        tap(activity, "Coffee");
        waitForItems(1);
        assertEquals(money("2.00"), ProductCategoryActivity.tempOrderItems.get(0).getPrice());
        assertEquals(2, ProductCategoryActivity.tempOrderItems.get(0).getPricebookId());
    }

    @Test
    public void aCatalogueListThatCannotLoadIsAConnectionError() throws Exception {
        ProductCategoryActivity activity = products(new Intent());
        server.stop();
        // a changed setting makes a new service, which finds no server
        settings().edit().putString("api_version", "0").commit();
        shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_change_catalog));
        // The failure shows only as a toast, so the wait is on the toast and not on a list.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
    }

    static ProductCategoryActivity options(String category, String product) throws Exception {
        ProductCategoryActivity activity = products(new Intent());
        tap(activity, category);
        // The product's options screen is opened directly, found by name in the service's product
        // list, and the helper waits for the PreferenceFragment's list.
        activity.viewProduct(SimpleGoApplication.getService().listProducts().stream()
                .filter(p -> p.getName().equals(product)).findFirst().get());
        waitFor(() -> shown(activity) instanceof ProductCategoryActivity.PreferenceFragment
                && shownList(activity) != null && shownList(activity).getAdapter() != null);
        return activity;
    }

    static void add(ProductCategoryActivity activity) {
        // The add menu item of the options screen confirms the choices.
        shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_add_product));
    }

    @Test
    public void optionsQuantityAndCommentMakeOneItemPerUnit() throws Exception {
        ProductCategoryActivity activity = options("Drinks", "Coffee");
        ShadowListView list = shadowOf(shownList(activity));
        List<String> rows = rows(shownList(activity).getAdapter());
        list.performItemClick(rows.indexOf("No sugar"));
        list.performItemClick(rows.indexOf("Sweet"));
        list.performItemClick(rows.indexOf("Milk"));
        list.performItemClick(rows.indexOf("Cinnamon"));
        // After these taps only Sweet and Cinnamon remain chosen: No sugar is gone once Sweet is
        // tapped, and the second Milk tap undoes the first.
        list.performItemClick(rows.indexOf("Milk"));
        // minus never takes the quantity below 1
        clickInRow(activity, "quantity", false);
        clickInRow(activity, "quantity", true);
        clickInRow(activity, "quantity", true);
        // Minus keeps the quantity at 1, two pluses make 3, and the last minus leaves 2.
        clickInRow(activity, "quantity", false);
        list.performItemClick(rows.indexOf("Add a comment"));
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("hot");
        click(AlertDialog.BUTTON_POSITIVE);

        add(activity);
        // A quantity of 2 becomes two items of one unit each.
        waitForItems(2);
        for (OrderItem item : ProductCategoryActivity.tempOrderItems) {
            assertEquals(1, item.getQuantity().intValue());
            assertEquals(money("2.70"), item.getPrice());
            // Chosen options are joined with commas, and the free comment follows on a new line.
            assertEquals("Sweet, Cinnamon\nhot", PreferencesTextEncoder.encode(item));
        }
    }

    @Test
    public void aWeighedProductIsOneItemPricedByWeightWithCountedOptions() throws Exception {
        ProductCategoryActivity activity = options("Food", "Fish");
        ListView list = shownList(activity);
        List<String> rows = rows(list.getAdapter());
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        ((EditText) list.getChildAt(1).findViewById(R.id.editText1)).setText("0.5");
        shadowOf(list).performItemClick(rows.indexOf("Tzatziki"));
        shadowOf(list).performItemClick(rows.indexOf("Tzatziki"));
        clickInRow(activity, "Lemon", true);
        // Two taps on Tzatziki count it twice, while Lemon's plus then minus leaves it out.
        clickInRow(activity, "Lemon", false);

        add(activity);
        waitForItems(1);
        OrderItem item = ProductCategoryActivity.tempOrderItems.get(0);
        assertEquals(money("0.500"), item.getQuantity());
        // 0.5 kg at 40.00, and two sauces at 0.50 for each kilo
        assertEquals(0, money("20.50").compareTo(item.getPrice()));
        assertEquals("2x Tzatziki", PreferencesTextEncoder.encode(item));

        // a row that shows another weighed item writes into that item alone
        OrderItem other = new OrderItem();
        QuantityAdapter quantities = new QuantityAdapter(activity, R.layout.list_item_quantity,
                Arrays.asList(item, other), true);
        View row = quantities.getView(0, null, list);
        // Recycling the row for the second item must move its weight field over, so typing 2
        // changes other and leaves item at 0.500.
        quantities.getView(1, row, list);
        ((EditText) row.findViewById(R.id.editText1)).setText("2");
        assertEquals(money("0.500"), item.getQuantity());
        assertEquals(money("2.000"), other.getQuantity());
    }

    @Test
    public void aRotationKeepsTheChosenItemsAndTheOptionsScreensDialog() throws Exception {
        ActivityController<ProductCategoryActivity> screen = Robolectric.buildActivity(
                ProductCategoryActivity.class, new Intent()).setup();
        waitFor(() -> shownList(screen.get()) != null && shownList(screen.get()).getAdapter() != null);
        tap(screen.get(), "Drinks");
        tap(screen.get(), "Beer");
        waitForItems(1);
        screen.get().viewProduct(SimpleGoApplication.getService().findProduct(1));
        waitFor(() -> shown(screen.get()) instanceof ProductCategoryActivity.PreferenceFragment);
        // tempOrderItems is static and keeps its one item across recreation, and the options
        // fragment's dialog must be bound to the new activity.
        screen.recreate();
        assertEquals(1, ProductCategoryActivity.tempOrderItems.size());
        ProductCategoryActivity.PreferenceFragment options = (ProductCategoryActivity.PreferenceFragment) shown(screen.get());
        assertSame(screen.get(), options.pdialog.getOwnerActivity());
    }

    @Test
    public void aLongPressEditsANewItemAndItIsReplaced() throws Exception {
        OrderActivity order = openOrder(1);
        OrderItem coffee = OrderTest.newItem(order, 1);
        coffee.setCustomComment("cold");
        fragment(order).addOrderItems(java.util.Arrays.asList(coffee, OrderTest.newItem(order, 2)));
        ListView orderList = list(order);
        orderList.getOnItemLongClickListener().onItemLongClick(orderList, null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        // A long press on a new item starts the product screen with request code 5.
        assertEquals(5, started.requestCode);

        ProductCategoryActivity activity = products(started.intent);
        // Raising the quantity to 2 means confirming returns two Coffee units.
        clickInRow(activity, "quantity", true);
        add(activity);
        waitFor(activity::isFinishing);
        shadowOf(order).receiveResult(started.intent, Activity.RESULT_OK, null);

        // The edited item is replaced rather than added again, so three items remain: the two
        // Coffee units and Beer.
        assertEquals(3, fragment(order).order.getOrderItems().size());
        OrderItem first = fragment(order).adapter.getItem(0);
        assertEquals("Coffee", first.getProduct().getName());
        // The replacement at row 0 keeps the edited item's comment.
        assertEquals("cold", first.getCustomComment());
        // the second unit follows the other items
        assertEquals("Beer", fragment(order).adapter.getItem(1).getProduct().getName());
        assertEquals("Coffee", fragment(order).adapter.getItem(2).getProduct().getName());
    }
}
