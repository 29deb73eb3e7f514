package gr.com.telnelio.android.go;

class OrderActivity$2$5 implements Runnable {
    final OrderActivity$2 outer;
    OrderActivity$2$5(OrderActivity$2 o) { outer=o; }

    /**
     * Only closes the progress dialog. No message is shown and the activity stays open.
     */
    @Override
    public void run() {
        if (outer.activity.pdialog!=null) {
            outer.activity.pdialog.dismiss();
        }
    }
}
