package gr.com.telnelio.android.go;

class OrderActivity$PlaceholderFragment$6$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$6 outer;
    OrderActivity$PlaceholderFragment$6$1(OrderActivity$PlaceholderFragment$6 o){ outer=o; }

    /**
     * Runs after doPost returns and closes the order screen.
     */
    @Override
    public void run() {
        outer.fragment.getActivity().finish();
    }
}
