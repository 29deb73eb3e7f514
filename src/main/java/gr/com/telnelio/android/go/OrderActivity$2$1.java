package gr.com.telnelio.android.go;

import android.widget.Toast;

/**
 * Confirms a placed order with a long toast on the activity's base context.
 */
class OrderActivity$2$1 implements Runnable {
    final OrderActivity$2 outer;
    OrderActivity$2$1(OrderActivity$2 o) { outer=o; }

    @Override
    public void run() {
        Toast.makeText(outer.activity.getBaseContext(), "Order Placed Successfully!", Toast.LENGTH_LONG).show();
    }
}
