/*
 * Drives TableActivity under Robolectric: the table rows and their left and right icons, a reload
 * on resume, and what a tap does normally and in Move mode. tables() starts the activity and waits
 * for its adapter and activeOrders, and icon() reads which drawable resource a row shows.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TableTest extends AppTest {

    TableActivity tables(String action) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class);
        if (action != null) {
            intent.putExtra("action", action);
        }
        // setup() takes the activity through create, start and resume, but adapter and
        // activeOrders may be filled after it returns, hence the wait.
        TableActivity activity = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        waitFor(() -> activity.adapter != null && activity.activeOrders != null);
        return activity;
    }

    /**
     * Returns the resource id that a row's compound drawable came from, or 0 when there is none.
     * Side indexes Android's left, top, right, bottom array, so 0 is left and 2 is right.
     */
    static int icon(TextView row, int side) {
        Drawable drawable = row.getCompoundDrawables()[side];
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void listsTheTablesWithTheirOrderStateAndOpensOne() throws Exception {
        seed(2, 1);
        TableActivity activity = tables(null);
        ListView list = (ListView) activity.findViewById(R.id.tableListView);
        assertEquals(3, list.getAdapter().getCount());
        TextView free = (TextView) list.getAdapter().getView(0, null, list);
        TextView mine = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Table 1", free.getText().toString());
        assertEquals(R.drawable.circle_inactive, icon(free, 0));
        assertEquals(R.drawable.circle_state_2, icon(mine, 0));
        assertEquals(R.drawable.table_mine, icon(mine, 2));

        // The started intent carries the table's id (2), not the tapped row position (1).
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tableId", 0));
    }

    @Test
    public void anotherShiftsOrderAndAStateChangeShowWhenTheScreenComesBack() throws Exception {
        seed(1, 1);
        // The test relies on shift 8 differing from the seeded order's shift, which leaves that
        // row with no right icon.
        settings().edit().putInt("shift", 8).commit();
        TableActivity activity = tables(null);
        ListView list = (ListView) activity.findViewById(R.id.tableListView);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(0, icon(row, 2));

        server.findItem(1).setReceipt(1);
        server.orders.get(0).setState(standin.OrderServer.RECEIPTS_PRINTED);
        // Calls onResume directly to make the activity reload; the wait then polls activeOrders at
        // key 1 until the new state shows.
        activity.onResume();
        waitFor(() -> activity.activeOrders.get(1).getState() == standin.OrderServer.RECEIPTS_PRINTED);
        // Builds the row again from the adapter, since the earlier row view was made from the data
        // before the reload.
        row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.circle_state_1, icon(row, 0));
    }

    @Test
    public void inMoveModeATapReturnsTheTable() throws Exception {
        // With no seed, the tap at position 2 still yields table 3, and Move mode answers the
        // caller through the result instead of opening OrderActivity.
        TableActivity activity = tables("Move");
        shadowOf((ListView) activity.findViewById(R.id.tableListView)).performItemClick(2);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("tableId", 0));
    }
}
