package gr.com.telnelio.android.go;

class OrderActivity$2$2 implements Runnable {
    final OrderActivity$2 outer;
    OrderActivity$2$2(OrderActivity$2 o) { outer=o; }

    /**
     * Closes any progress dialog before finishing, so no dialog window outlives the activity.
     */
    @Override
    public void run() {
        if (outer.activity.pdialog!=null) {
            outer.activity.pdialog.dismiss();
        }
        outer.activity.finish();
    }
}
