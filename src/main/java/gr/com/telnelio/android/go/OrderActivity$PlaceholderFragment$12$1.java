package gr.com.telnelio.android.go;

import gr.telnelio.android.go.datamodel.Staff;

class OrderActivity$PlaceholderFragment$12$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$12 outer;
    final java.util.HashMap map;
    OrderActivity$PlaceholderFragment$12$1(OrderActivity$PlaceholderFragment$12 o, java.util.HashMap passwordMap) {
        outer=o;
        map=passwordMap;
    }

    /**
     * Both outcomes go back through runOnUiThread, because the follow-up work dismisses a dialog
     * and shows toasts. An exception from any step in the try leads to the silent dismissal.
     */
    @Override
    public void run() {
        Staff s=null;
        try {
            s = SimpleGoApplication.getService().findByPassword(map);
            outer.fragment.getActivity().runOnUiThread(new OrderActivity$PlaceholderFragment$12$1$1(this, s));
        } catch (Exception ex) {
            outer.fragment.getActivity().runOnUiThread(new OrderActivity$PlaceholderFragment$12$1$2(this));
        }
    }
}
