package gr.com.telnelio.android.go;

class OrderActivity$PlaceholderFragment$12$1$2 implements Runnable {
    final OrderActivity$PlaceholderFragment$12$1 outer;
    OrderActivity$PlaceholderFragment$12$1$2(OrderActivity$PlaceholderFragment$12$1 o) { outer=o; }

    /**
     * The lookup threw, so only the progress dialog closes, with no message.
     */
    @Override
    public void run() {
        outer.outer.fragment.pdialog.dismiss();
    }
}
