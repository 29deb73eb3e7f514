package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class OrderTest extends AppTest {

    @Test
    public void opensTheTablesOrderAndListsItsItems() throws Exception {
        seed(1, 1, 3);
        OrderActivity activity = openOrder(1);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Table 1", activity.getSupportActionBar().getTitle());
        android.view.View row = list(activity).getAdapter().getView(0, null, list(activity));
        assertEquals("Coffee", ((TextView) row.findViewById(R.id.productView)).getText().toString());
    }
}
