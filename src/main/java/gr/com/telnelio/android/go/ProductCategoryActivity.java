/*
 * Lets the user pick products into a pending order list, either one tap at a time or through a
 * screen for quantity, preferences and a comment. onCreate normally shows CategoryFragment.
 * Tapping a category calls viewCategory, which opens ProductFragment, and tapping a product there
 * adds it through addProduct; a product found by searching opens PreferenceFragment through
 * viewProduct. With the doEdit extra, onCreate opens PreferenceFragment at once for the product of
 * the static editOrderItem, so that field must be set before launching. New items are appended to
 * the static tempOrderItems list. Service calls run on worker threads behind a progress dialog,
 * and results are posted back with runOnUiThread. The pricebook id chosen in CategoryFragment is
 * stored in the activity's preferences and decides which products are listed and which price each
 * item gets.
 */
package gr.com.telnelio.android.go;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import gr.com.telnelio.android.go.adapter.PreferenceAdapter;
import gr.com.telnelio.android.go.adapter.ProductAdapter;
import gr.com.telnelio.android.go.adapter.QuantityAdapter;
import gr.com.telnelio.android.go.adapter.SeparatedListAdapter;
import gr.com.telnelio.android.go.service.SimpleServiceBase;
import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.OrderItemPreference;
import gr.telnelio.android.go.datamodel.Preference;
import gr.telnelio.android.go.datamodel.PreferenceGroup;
import gr.telnelio.android.go.datamodel.Pricebook;
import gr.telnelio.android.go.datamodel.PricebookRow;
import gr.telnelio.android.go.datamodel.Product;
import gr.telnelio.android.go.datamodel.ProductCategory;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductCategoryActivity extends ActionBarActivity {
    /**
     * Static, so it is shared by every instance and every fragment and outlives the activity.
     * Items are appended from worker threads through addOrderItem, and onCreate replaces the list
     * only on a fresh start.
     */
    static List<OrderItem> tempOrderItems = new ArrayList<OrderItem>();
    /**
     * Read by onCreate and by PreferenceFragment.onCreateView only when the intent has doEdit set
     * to true. Its product, preferences, quantity and comment seed the edit screen.
     */
    static OrderItem editOrderItem = null;
    /**
     * Created lazily on the first addProduct call and reused for later calls.
     */
    ProgressDialog pdialog;

    /**
     * Called from the worker threads of addProduct and PreferenceFragment.addCurrentProduct, not
     * from the UI thread.
     */
    public static void addOrderItem(OrderItem item)
    {
        tempOrderItems.add(item);
    }

    /**
     * The pricebook whose prices apply. A value of 0 or below, such as the -1 default or the
     * "basic catalog" entry, means products keep their own base price and nothing is filtered out.
     */
    private int pricebookId;

    /**
     * Returns null if getting the application's service throws, since the exception is swallowed.
     */
    protected SimpleServiceBase getService(){
        SimpleServiceBase result = null;
        try {
            result = SimpleGoApplication.getService();
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id goes into the bundle, but onCreate reloads it from the preferences file rather
        // than from the bundle.
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        outState.putInt("pricebookId", getPricebookId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is built.
        Fabric.with(this, new Crashlytics());
        // A new start begins with an empty list; a restore (rotation) keeps the items chosen so
        // far.
        if (savedInstanceState == null)
        tempOrderItems = new ArrayList<OrderItem>();
        setContentView(R.layout.activity_product_category);
        // Keeps the keyboard closed when the screen opens, even though the fragments contain a
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getPreferences(MODE_PRIVATE) is this activity's private preferences file, the same file
        // changeCatalog writes to. -1 means no pricebook has been chosen.
        SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
        setPricebookId(sharedPrefs.getInt("pricebookId", -1));
        // Without the extra, the screen browses categories. With it, the screen goes straight to
        // editing editOrderItem's product.
        boolean edit = getIntent().getBooleanExtra("doEdit", false);
        if( !edit ) {
            // On a restore the fragment manager recreates the fragments itself, so adding one
            // again would stack a duplicate in the container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new CategoryFragment()).commit();
            }
        }
        else
        {

            PreferenceFragment preferenceFragment = new PreferenceFragment();
            Bundle b = new Bundle();
            // isEdit makes PreferenceFragment prefill its fields from editOrderItem and finish the
            // activity after adding, instead of popping back to a list.
            b.putInt("productId", editOrderItem.getProduct().getId());
            b.putBoolean("isEdit", edit);
            preferenceFragment.setArguments(b);
            if (savedInstanceState == null) {
                // The "preference" tag is how quantity_clicked finds this fragment later. No back
                // stack entry is added, so Back on this screen finishes the activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, preferenceFragment, "preference").commit();
            }
        }
    }

    /**
     * Shows the products of one category. The back stack entry lets Back return to the categories.
     * The first animation pair plays on entry and the reversed pair plays when the entry is
     * popped.
     */
    public void viewCategory(ProductCategory category){
        Fragment fragment = new ProductFragment();
        Bundle b = new Bundle();
        b.putInt("categoryId", category.getId());
        fragment.setArguments(b);
        // The category is passed only by id. ProductFragment looks it up again from the service's
        // category list.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slideout, R.anim.slide, R.anim.slideout_rev, R.anim.slide_rev).replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Opens the preference screen for one product. The back stack entry is what addCurrentProduct
     * pops to return to the previous list.
     */
    public void viewProduct(Product product)
    {
        Fragment preferenceFragment = new PreferenceFragment();
        Bundle b = new Bundle();
        b.putInt("productId", product.getId());
        preferenceFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slideout, R.anim.slide, R.anim.slideout_rev, R.anim.slide_rev).replace(R.id.container, preferenceFragment, "preference").addToBackStack(null).commit();
    }

    /**
     * Adds the product with quantity 1 and no preferences, without a preference screen. For
     * example, with a base price of 5.00, pricebook rows {2: 4.50, 3: 6.00} and current pricebook
     * 3, the item gets price 6.00 and pricebook id 3. With pricebook -1 no row matches, so the
     * price stays 5.00 and no pricebook id is set on the item.
     */
    public void addProduct(final Product product){
        if(pdialog==null) {
            pdialog = new ProgressDialog(this);
        }
        pdialog.setMessage(getString(R.string.pleaseWait));
        pdialog.show();
        Thread th = new Thread(new Runnable() {
            public void run() {
                OrderItem orderItem = new OrderItem();
                orderItem.setProduct(product);
                // The tax rate is copied onto the item as a value taken from the product's tax
                // rate object.
                orderItem.setTaxRate(product.getTaxRate().getRate());

                BigDecimal price = product.getPrice();
                for( PricebookRow pricebookRow: product.getPricebooksPrices())
                {
                    // The first row whose pricebook matches wins; break stops the search there.
                    if(pricebookRow.getPricebookId() ==  getPricebookId() )
                    {
                        price = pricebookRow.getPrice();
                        orderItem.setPricebookId(pricebookRow.getPricebookId());
                        break;
                    }
                }

                orderItem.setQuantity(new BigDecimal(1));
                orderItem.setPrice(price);
                addOrderItem(orderItem);

                // Dismissing the dialog and showing the toast are UI work, so they are posted to
                // the UI thread once the item is in the list.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pdialog.dismiss();
                        // The toast confirms the addition as "+" followed by the product name.
                        Toast.makeText(getBaseContext(), "+" + product.getName(), Toast.LENGTH_SHORT).show();
                    }
                });
            }});
        th.start();
    }

    /**
     * Builds an explicit intent for the Product class. Any exception from starting it is caught
     * and only logged at debug level.
     */
    public void onClick(View view)
    {
        try {
            Intent intent = new Intent(this, Product.class);
            startActivity(intent);
        }
        catch (Exception ex)
        {
            Log.d("Blabi", ex.toString());
        }
    }

    /**
     * Forwards a quantity button click to the fragment tagged "preference". The result of
     * findFragmentByTag is used directly, so this is only meant to run while that fragment is
     * attached.
     */
    public void quantity_clicked(View view)
    {
        PreferenceFragment fragment= (PreferenceFragment) getSupportFragmentManager().findFragmentByTag("preference");
        fragment.quantity_clicked(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; each fragment adds its own items through setHasOptionsMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            // The Up button in the action bar behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // An empty back stack means the root screen is showing, either the categories or the edit
        // screen. The activity then finishes with RESULT_OK; otherwise only the top fragment is
        // popped.
        if(getSupportFragmentManager().getBackStackEntryCount()==0) {
            setResult(RESULT_OK, null);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Lists the products of the category given by the "categoryId" argument that the current
     * pricebook covers. Tapping a row adds the product at once, and the search box filters the
     * list.
     */
    public static class ProductFragment extends Fragment
    {
        List<Product> products;
        ProductCategory curCategory;
        ProgressDialog pdialog;

        public ProductFragment() {
        }

        private EditText filterText = null;
        ProductAdapter adapter = null;
        /**
         * Each text change filters the adapter. The adapter stays null until updateProducts has
         * finished loading, so typing before then filters nothing.
         */
        private TextWatcher filterTextWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (adapter!=null)
                    adapter.getFilter().filter(s);
            }

        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needed so that onCreateOptionsMenu is called and can add the "finished" action.
            setHasOptionsMenu(true);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here because updateProducts needs both getView() and the hosting
            // activity, and both are available by this point.
            updateProducts();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.product, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_add_product_finished:

                    // The "finished" action closes the whole activity with RESULT_OK, whichever
                    // fragment is deeper in the back stack.
                    getActivity().setResult(RESULT_OK, null);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_product, container, false);

            final ListView productListView = (ListView) rootView.findViewById(R.id.productslistView);
            productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Position is taken from the adapter, so while a filter is active it refers to
                    // the filtered rows.
                    addThisItemToList((Product) adapter.getItem(position));
                }
            });
            filterText = (EditText) rootView.findViewById(R.id.search_box);
            filterText.addTextChangedListener(filterTextWatcher);
            return rootView;
        }

        public void addThisItemToList(Product product){
            ProductCategoryActivity activity = (ProductCategoryActivity) getActivity();
            activity.addProduct(product);
        }

        /**
         * Unlike addThisItemToList, this opens the product's preference screen instead of adding
         * the product directly.
         */
        public void editThisItemToList(Product product){
            ProductCategoryActivity activity = (ProductCategoryActivity) getActivity();
            activity.viewProduct(product);
        }

        /**
         * A worker thread fetches the categories and looks for the one whose id matches the
         * argument. The UI thread then keeps that category's products: all of them when the
         * pricebook is 0 or below, otherwise only those with a row for the pricebook. For example,
         * with pricebook 2 and products A (rows 1, 2), B (row 1) and C (no rows), only A is
         * listed.
         */
        void updateProducts()
        {
            final ListView productListView = (ListView) getView().findViewById(R.id.productslistView);
            final ProductCategoryActivity activity = (ProductCategoryActivity) getActivity();
            // The pricebook id is read once on the UI thread before the worker starts, so the
            // final runnable uses that value.
            final int pricebookId = activity.getPricebookId();
            if(pdialog==null) {
                pdialog = new ProgressDialog(getActivity());
            }
            pdialog.setMessage(getString(R.string.pleaseWait));
            pdialog.show();
            Thread th = new Thread(new Runnable() {
                public void run() {
                    // The service call runs off the UI thread so that a slow fetch does not block
                    // the screen.
                    final List<ProductCategory> categories = ((ProductCategoryActivity)getActivity()).getService().listProductCategories();
                    int id = getArguments().getInt("categoryId");
                    products = new ArrayList<Product>();
                    curCategory = null;
                    for (final ProductCategory category: categories)
                    {
                        if ( id ==category.getId())
                        {
                            // curCategory is assigned inside a runnable posted to the UI thread.
                            // The second runnable is posted later on the same thread, so it runs
                            // after this one and can read the category.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(category.getName());
                                    curCategory = category;
                                }
                            });
                            break;
                        }
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pdialog.dismiss();

                            if (pricebookId <=0) {
                                // With no pricebook, the category's own product list is used
                                // directly instead of the list built above.
                                products = curCategory.getProducts();
                            }
                            else {
                                for (Product product: curCategory.getProducts())
                                {
                                    for(PricebookRow pricebookRow:product.getPricebooksPrices())
                                    {
                                        if(pricebookRow.getPricebookId()==pricebookId) {
                                            products.add(product);
                                            break;
                                        }
                                    }
                                }
                            }
                            // A new adapter is created on every load, and the filter watcher then
                            // works on it.
                            adapter = new ProductAdapter(getActivity(), R.layout.list_item_product, products);
                            productListView.setAdapter(adapter);
                        }
                    });
                }});
            th.start();
        }
    }

    /**
     * Edits one product's quantity, preference choices and comment, then turns them into order
     * items in addCurrentProduct. It receives "productId" and, in edit mode, "isEdit" as
     * arguments.
     */
    public static class PreferenceFragment extends Fragment {
        ProgressDialog pdialog;
        final SeparatedListAdapter adapter = null;
        /**
         * Holds the quantity and comment being edited and is shown as the only row of the Quantity
         * section. It is never added to the order itself; addCurrentProduct copies its values into
         * new items.
         */
        OrderItem tempOrderItem = new OrderItem();
        /**
         * Maps a preference id to its chosen count, and an absent key means not chosen. Every
         * PreferenceAdapter gets this same map, so rows render from it. Entries can reach 0
         * through the minus button and are skipped when items are built.
         */
        LongSparseArray<Integer> mSelectedPreferences = new LongSparseArray<Integer>();
        BigDecimal quantity = new BigDecimal(1);

        public PreferenceFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance keeps these fields, and so the selections, across activity
            // recreation. onCreateView still runs again for each new activity.
            setRetainInstance(true);
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.preference, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The base class is called first here, and again at the end for items not handled in
            // the switch.
            super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case R.id.action_add_product:
                    addCurrentProduct();
                    return true;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * On a worker thread, loads the product and appends order items. A weighed product gives
         * one item whose quantity is the entered amount and whose price is quantity times unit
         * price. Any other product gives one item of quantity 1 per whole unit. For example,
         * weighing 1.5 at 10.00 with a 0.50 preference chosen twice gives 15.00 + 0.50×2×1.5 =
         * 16.50. Three units at 4.00 with one 0.50 preference give three items at 4.50 each.
         */
        public void addCurrentProduct()
        {
            if(pdialog==null) {
                pdialog = new ProgressDialog(getActivity());
            }
            pdialog.setMessage(getString(R.string.pleaseWait));
            pdialog.show();

            Thread th = new Thread(new Runnable() {
                public void run() {
                    int id = getArguments().getInt("productId");
                    final boolean isEdit = getArguments().getBoolean("isEdit");

                    final Product product = ((ProductCategoryActivity) getActivity()).getService().findProduct(id);
                    int loops =1;
                    if(!product.isHasWeight())
                        loops = tempOrderItem.getQuantity().intValue();
                    for(int n=1; n<=loops;n++)
                    {
                        final OrderItem orderItem = new OrderItem();
                        orderItem.setProduct(product);
                        orderItem.setTaxRate(product.getTaxRate().getRate());
                        BigDecimal price = product.getPrice();
                        for( PricebookRow pricebookRow: product.getPricebooksPrices())
                        {
                            // The match uses the activity's current pricebook. As in addProduct,
                            // the first matching row sets both the price and the item's pricebook
                            // id.
                            if(pricebookRow.getPricebookId() ==  ((ProductCategoryActivity) getActivity()).getPricebookId())
                            {
                                price = pricebookRow.getPrice();
                                orderItem.setPricebookId(pricebookRow.getPricebookId());
                                break;
                            }
                        }
                        if(product.isHasWeight())
                        {
                            orderItem.setQuantity(tempOrderItem.getQuantity());
                            orderItem.setPrice(orderItem.getQuantity().multiply(price));
                        }
                        else {
                            orderItem.setQuantity(new BigDecimal(1));
                            orderItem.setPrice(price);
                        }

                        for (int i = 0; i < mSelectedPreferences.size(); i++) {
                            long key = mSelectedPreferences.keyAt(i);
                            int value = mSelectedPreferences.valueAt(i);
                            // Only positive counts become preferences, so entries lowered to 0 by
                            // the minus button add nothing.
                            if(value>0) {
                                OrderItemPreference pref = new OrderItemPreference();
                                // The preference is looked up through the service for each
                                // selected entry and each item, on this worker thread.
                                pref.setPreference(((ProductCategoryActivity) getActivity()).getService().findPreference((int) key));
                                pref.setQuantity(value);
                                // The preference cost is scaled both by its own count and by the
                                // item quantity, so it grows with weight for weighed products.
                                orderItem.setPrice(orderItem.getPrice().add(pref.getPreference().getPrice().multiply(new BigDecimal(pref.getQuantity())).multiply(orderItem.getQuantity())));
                                orderItem.getPreferences().add(pref);
                            }
                        }
                        // Every item created in the loop gets the same comment.
                        orderItem.setCustomComment(tempOrderItem.getCustomComment());
                        addOrderItem(orderItem);
                        // A failure while writing the debug log is swallowed, so it cannot stop
                        // the items being added.
                        try {
                            if (StaticValues.onDebug)
                                Log.e("orderItem added", "" + orderItem.getProduct().getName());
                        }
                        catch (Exception ex)
                        {

                        }
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pdialog.dismiss();
                            // Edit mode was opened without a back stack entry, so it finishes the
                            // activity with RESULT_OK. A normal visit pops back to the list it
                            // came from.
                            if(isEdit)
                            {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_OK, intent);
                                getActivity().finish();
                            }
                            else{
                                getFragmentManager().popBackStack();
                                //return to productslist for selecting more products
                            }
                        }
                    });
                }});
            th.start();
        }

        /**
         * Shows a progress dialog while a worker prepares the data, then builds a sectioned list:
         * Quantity (the single tempOrderItem row), one section per preference group, and a
         * Comments section with one "add comment" row. In edit mode, the worker first copies
         * editOrderItem's preferences, quantity and comment into this fragment's state.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_preference, container, false);

            final ListView preferencesList = (ListView) rootView.findViewById(R.id.preferencelistView);
            // This local adapter is the one the UI runnable fills and sets on the list.
            final SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());

            // The retained fragment outlives its activity: a dialog of the one before is made anew.
            if(pdialog==null || pdialog.getOwnerActivity()!=getActivity()) {
                pdialog = new ProgressDialog(getActivity());
                pdialog.setOwnerActivity(getActivity());
            }
            pdialog.setMessage(getString(R.string.pleaseWait));
            pdialog.show();

            Thread th = new Thread(new Runnable() {
                public void run() {
                    int id = getArguments().getInt("productId");
                    boolean isEdit = getArguments().getBoolean("isEdit");

                    if(isEdit) {
                        for (OrderItemPreference preference : editOrderItem.getPreferences()) {
                            // LongSparseArray.append falls back to put when the key is not larger
                            // than the last key, so ids in any order are stored correctly and a
                            // repeated id overwrites the earlier entry.
                            mSelectedPreferences.append(preference.getPreference().getId(), preference.getQuantity());
                        }
                        tempOrderItem.setQuantity(editOrderItem.getQuantity());
                        tempOrderItem.setCustomComment(editOrderItem.getCustomComment());
                    }

                    // The product is fetched on the worker thread; its name, weight flag and
                    // preference groups drive the UI that follows.
                    final Product product = ((ProductCategoryActivity)getActivity()).getService().findProduct(id);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (pdialog != null) {
                                pdialog.dismiss();
                            }
                            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(product.getName());

                            List<OrderItem> list = new ArrayList<>();
                            list.add(tempOrderItem);

                            QuantityAdapter quantityAdapter = new QuantityAdapter(getActivity(), R.layout.list_item_quantity, list, product.isHasWeight());
                            adapter.addSection(getString(R.string.Quantity), quantityAdapter);

                            for (PreferenceGroup group : product.getPreferencesGroups()) {
                                ArrayAdapter<Preference> listadapter = null;
                                int rowTemplate;
                                // Selection modes 1 and 4 use the single-choice row and 2 uses the
                                // multiple-choice row. Mode 3 uses the quantity row, whose plus
                                // and minus buttons reach quantity_clicked. All four share
                                // mSelectedPreferences.
                                if (group.getSelectionMode() == 1) {
                                    rowTemplate = R.layout.list_item_single_choice;
                                    listadapter = new PreferenceAdapter(getActivity(), rowTemplate, group.getPreferences(), mSelectedPreferences);
                                } else if (group.getSelectionMode() == 2) {
                                    rowTemplate = R.layout.list_item_multiple_choice;
                                    listadapter = new PreferenceAdapter(getActivity(), rowTemplate, group.getPreferences(), mSelectedPreferences);
                                } else if (group.getSelectionMode() == 3) {
                                    rowTemplate = R.layout.list_item_quantity_choice;
                                    listadapter = new PreferenceAdapter(getActivity(), rowTemplate, group.getPreferences(), mSelectedPreferences);
                                } else if (group.getSelectionMode() == 4) {
                                    rowTemplate = R.layout.list_item_single_choice;
                                    listadapter = new PreferenceAdapter(getActivity(), rowTemplate, group.getPreferences(), mSelectedPreferences);
                                }
                                adapter.addSection(group.getName(), listadapter);
                            }
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
                            arrayAdapter.add(getString(R.string.AddComment));
                            adapter.addSection(getString(R.string.Comments), arrayAdapter);


                            preferencesList.setAdapter(adapter);

                            // The row id is used as the preference key in mSelectedPreferences, so
                            // the adapters' item ids have to be preference ids.
                            preferencesList.setOnItemClickListener(new ListView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view,
                                                        int position, long id) {
                                    BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                                    if (adapter.getItem(position) instanceof Preference) {
                                        Preference preference = (Preference) adapter.getItem(position);
                                        PreferenceGroup group = preference.getPreferenceGroup();
                                        // Mode 2 toggles the tapped preference: absent becomes 1,
                                        // and present is removed.
                                        if (group.getSelectionMode() == 2) {
                                            if (mSelectedPreferences.get(id, -1) == -1)
                                                mSelectedPreferences.append((int) id, 1);
                                            else
                                                mSelectedPreferences.delete(id);
                                        } else if (group.getSelectionMode() != 1 && group.getSelectionMode()!=4) {
                                            // In mode 3 each tap adds one: absent becomes 1, then
                                            // 1 becomes 2, and so on.
                                            if (group.getSelectionMode() == 3) {
                                                if (mSelectedPreferences.get(id, -1) == -1)
                                                    mSelectedPreferences.append((int) id, 1);
                                                else {
                                                    int quantity = mSelectedPreferences.get(id);
                                                    mSelectedPreferences.append((int) id, ++quantity);
                                                }
                                            }
                                        } else {
                                            // Modes 1 and 4 first clear the group's other choices
                                            // and then toggle the tapped one, so tapping the
                                            // chosen row leaves the group empty. For example, with
                                            // 10 chosen, tapping 11 removes 10 and sets 11 to 1;
                                            // tapping 11 again removes it.
                                            for (Preference pref : group.getPreferences()) {
                                                if (pref.getId() != id) {
                                                    if (mSelectedPreferences.indexOfKey(pref.getId()) > -1)
                                                        mSelectedPreferences.delete(pref.getId());
                                                }
                                            }
                                            if (mSelectedPreferences.get(id, -1) == -1)
                                                mSelectedPreferences.append((int) id, 1);
                                            else
                                                mSelectedPreferences.delete(id);
                                        }
                                    } else if (adapter.getItem(position) instanceof String) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        final EditText input = new EditText(getActivity());
                                        input.setText(tempOrderItem.getCustomComment());
                                        builder.setView(input);
                                        builder.setTitle(getString(R.string.Comment));

                                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String value = input.getText().toString();
                                                tempOrderItem.setCustomComment(value);
                                            }
                                        });

                                        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                    // Rows render from mSelectedPreferences and tempOrderItem, so
                                    // the list is redrawn after every change.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            });
            th.start();

            return rootView;
        }

        /**
         * Finds the row through the button's parent view. On the quantity row, plus adds 1; minus
         * first adds 1 when the quantity is 1 or below and then always subtracts 1, so 3 becomes 2
         * and 1 stays 1. On a preference row, minus treats 0 or absent as 1 before lowering it, so
         * an absent entry becomes a stored 0.
         */
        public void quantity_clicked(View view)
        {
            final ListView preferencesList = (ListView) getView().findViewById(R.id.preferencelistView);
            int position = preferencesList.getPositionForView((View) view.getParent());
            Object item = preferencesList.getItemAtPosition(position);
            if (item instanceof OrderItem) {
            if(view.getId()==R.id.button_add)
                ((OrderItem) item).setQuantity(((OrderItem) item).getQuantity().add(new BigDecimal(1)));
            else {
                BigDecimal quantity = ((OrderItem) item).getQuantity();
                if(quantity.compareTo(new BigDecimal(1))<=0)
                    ((OrderItem) item).setQuantity(quantity.add(new BigDecimal(1)));
                    ((OrderItem) item).setQuantity(((OrderItem) item).getQuantity().add(new BigDecimal(-1)));
            }
            }
            else {
                long id = preferencesList.getItemIdAtPosition(position);
                // -1 is used as the sentinel for "not chosen" because real counts are never
                // negative here.
                int quantity = mSelectedPreferences.get(id,-1);
                if (view.getId() == R.id.button_add) {
                    if (quantity == -1)
                        mSelectedPreferences.append((int) id, 1);
                    else
                        mSelectedPreferences.append((int) id, ++quantity);
                } else {
                    if (quantity <= 0)
                        quantity = 1;
                    mSelectedPreferences.append((int) id, --quantity);
                }
            }
            ((BaseAdapter)(preferencesList.getAdapter())).notifyDataSetChanged();
        }
    }

    /**
     * Read by the fragments each time they load products or price items.
     */
    public int getPricebookId() {
        return pricebookId;
    }

    /**
     * Only sets the field; changeCatalog writes the preferences file itself.
     */
    public void setPricebookId(int pricebookId) {
        this.pricebookId = pricebookId;
    }

    /**
     * The root browsing screen. It lists the categories that hold at least one product in the
     * current pricebook. Typing in the search box swaps the list for a filtered flat list of
     * products. Its menu can switch pricebooks, which reloads everything.
     */
    public static class CategoryFragment extends Fragment {

        /**
         * categories and allproducts come straight from the service; categoriesPb and products are
         * the pricebook-filtered lists that the two adapters show.
         */
        List<ProductCategory> categories;
        List<ProductCategory> categoriesPb;
        List<Product> allproducts;
        List<Product> products;
        List<Pricebook> pricebooks;
        ProgressDialog pdialog;

        public CategoryFragment() {
        }
        private EditText filterText = null;
        ArrayAdapter<ProductCategory> adapter = null;
        ProductAdapter adapterFull = null;
        private TextWatcher filterTextWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The watcher can fire while no view exists, so it does nothing then.
                if(getView()!=null) {
                    final ListView categoryListView = (ListView) getView().findViewById(R.id.productsCategorylistView);
                    // Empty text brings back the category adapter. Any other text shows
                    // adapterFull filtered by the text, creating it from products if no load has
                    // built it yet.
                    if (s.toString().isEmpty()) {
                        categoryListView.setAdapter(adapter);
                    } else {
                        if (adapterFull == null)
                            adapterFull = new ProductAdapter(getActivity(), R.layout.list_item_product, products);
                        categoryListView.setAdapter(adapterFull);
                        adapterFull.getFilter().filter(s);
                    }
                }
            }

        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_product_category, container, false);
            ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Κατηγορίες");
            final ListView categoryListView = (ListView) rootView.findViewById(R.id.productsCategorylistView);
            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    ProductCategoryActivity activity = (ProductCategoryActivity) getActivity();
                    // Adapter identity tells which list is showing. A category tap navigates, then
                    // refills products from allproducts with that category's id, so a later search
                    // covers that category without the pricebook filter.
                    if (parent.getAdapter() == adapter) {
                        activity.viewCategory(adapter.getItem(position));
                        products.clear();
                        for (int ii = 0; ii < allproducts.size(); ii++) {
                            if (adapter.getItem(position).getId() == allproducts.get(ii).getCategoryId()) {
                                products.add(allproducts.get(ii));
                            }
                        }
                        adapterFull.notifyDataSetChanged();
                    } else if (parent.getAdapter() == adapterFull) {
                        // A product found by search opens the preference screen rather than being
                        // added directly.
                        activity.viewProduct(adapterFull.getItem(position));
                    }
                }
            });
            filterText = (EditText)rootView.findViewById(R.id.search_box);
            filterText.addTextChangedListener(filterTextWatcher);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Load the categories and products from the service
            updateProducts();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.product_category, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case R.id.action_change_catalog:
                    changeCatalog();
                    break;
                default:
                    break;
            }
            // Returns true for every item, so the selection is always reported as handled.
            return true;
        }

        /**
         * On a worker thread, fetches the pricebooks; a failure becomes null and shows a
         * connection-error toast. A non-empty list gets a "basic catalog" entry with id -1 at the
         * front unless its first entry already has that id. Picking a row sets the activity's
         * pricebook, stores it under "pricebookId" (which onCreate reads next time) and reloads
         * the lists.
         */
        void changeCatalog()
        {
            if(pdialog==null) {
                pdialog = new ProgressDialog(getActivity());
            }
            pdialog.setMessage(getString(R.string.pleaseWait));
            pdialog.show();

            Thread th = new Thread(new Runnable() {
                public void run() {

                    try {
                        pricebooks = SimpleGoApplication.getService().listPricebooks();
                    }
                    catch (Exception ex) {
                        pricebooks = null;
                    }
                    Pricebook pbAll =new Pricebook();
                    pbAll.setId(-1);
                    pbAll.setName(getString(R.string.BasicCatalog));
                    // The -1 entry falls into the branch of updateProducts for 0 or below, so
                    // choosing it restores base prices and the unfiltered lists. An empty list
                    // gets no such entry.
                    if (pricebooks!= null && pricebooks.size()>0)
                        if(pricebooks.get(0).getId()!=-1)
                            pricebooks.add(0, pbAll);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pdialog.dismiss();
                            if (pricebooks == null) {
                                Toast.makeText(getActivity(), getString(R.string.ConnectionError), Toast.LENGTH_LONG).show();
                                return;
                            }
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                            builderSingle.setIcon(R.drawable.simple_icon);
                            builderSingle.setTitle(getString(R.string.SelectPricelist));
                            final ArrayAdapter<Pricebook> arrayAdapter = new ArrayAdapter<Pricebook>(getActivity(),
                                    android.R.layout.select_dialog_singlechoice, pricebooks);

                            builderSingle.setNegativeButton(
                                    getString(R.string.Return),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builderSingle.setAdapter(
                                    arrayAdapter,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Pricebook pricebook = arrayAdapter.getItem(which);
                                            ProductCategoryActivity activity = (ProductCategoryActivity)getActivity();
                                            activity.setPricebookId(pricebook.getId());
                                            if(StaticValues.onDebug)
                                                Log.e("pricebookId", "" + pricebook.getId() );
                                            SharedPreferences sharedPrefs = getActivity().getPreferences(MODE_PRIVATE);
                                            // getActivity().getPreferences is the activity's
                                            // private file, the same one onCreate reads from;
                                            // apply writes it in the background.
                                            sharedPrefs.edit().putInt("pricebookId", pricebook.getId()).apply();
                                            updateProducts();
                                        }
                                    });
                            builderSingle.show();
                        }
                    });
                }});
            th.start();

        }

        /**
         * A worker fetches all categories and products. With a pricebook of 0 or below, everything
         * is kept and ShowPrice is the base price. Otherwise a category is kept if any of its
         * products has a row for the pricebook, and products without such a row are dropped. For
         * example, with pricebook 2, Cola with rows {1: 1.00, 2: 1.20} is kept and shows 1.20,
         * while a category whose products only have rows for 1 is dropped.
         */
        void updateProducts()
        {
            if(pdialog==null) {
                pdialog = new ProgressDialog(getActivity());
            }
            pdialog.setMessage(getString(R.string.pleaseWait));
            pdialog.show();

            Thread th = new Thread(new Runnable() {
                public void run() {
                    categories = ((ProductCategoryActivity)getActivity()).getService().listProductCategories();
                    categoriesPb= new ArrayList<ProductCategory>();
                    allproducts = ((ProductCategoryActivity)getActivity()).getService().listProducts();
                    products = new ArrayList<Product>();
                    products.addAll(allproducts);

                    ProductCategoryActivity activity = (ProductCategoryActivity)getActivity();
                    int pricebookId = activity.getPricebookId();
                    if(StaticValues.onDebug)
                        Log.e("pricebookId", "" + pricebookId );
                    if (pricebookId <=0) {
                        categoriesPb.clear();
                        categoriesPb.addAll(categories);
                        // products is rebuilt from allproducts in this branch, so the list matches
                        // the service list exactly.
                        products = new ArrayList<Product>();
                        products.addAll(allproducts);
                        for (Product product:products)
                        {
                            product.ShowPrice = product.getPrice();
                        }
                    }
                    else
                    {
                        for (ProductCategory category: categories)
                        {
                            boolean hasAtLeastOne = false;
                            for (Product product : category.getProducts()) {
                                for (PricebookRow pricebookRow: product.getPricebooksPrices())
                                {
                                    if(pricebookRow.getPricebookId()==pricebookId) {
                                        hasAtLeastOne = true;
                                        break;
                                    }
                                }
                                if(hasAtLeastOne)
                                    break;
                            }
                            if(hasAtLeastOne)
                                categoriesPb.add(category);
                        }
                        // An iterator is used because removing from a list inside a for-each loop
                        // throws ConcurrentModificationException.
                        Iterator<Product> productIterator = products.iterator();
                        while (productIterator.hasNext()) {
                            boolean hasAtLeastOne = false;
                            Product element = productIterator.next();
                            for (PricebookRow pricebookRow: element.getPricebooksPrices())
                            {
                                if(pricebookRow.getPricebookId()==pricebookId) {
                                    hasAtLeastOne = true;
                                    break;
                                }
                            }
                            if(!hasAtLeastOne)
                                productIterator.remove();
                        }
                        for ( Product product: products)
                        {
                            for (PricebookRow pricebookRow: product.getPricebooksPrices())
                            {
                                if(pricebookRow.getPricebookId()==pricebookId) {
                                    // There is no break here, so if several rows share the
                                    // pricebook id, the last one sets ShowPrice.
                                    product.ShowPrice = pricebookRow.getPrice();
                                }
                            }
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pdialog.dismiss();
                            // Both adapters are rebuilt on every load. The category list is shown
                            // first, and the product adapter waits for search text.
                            adapter = new ArrayAdapter<ProductCategory>(getActivity(), R.layout.list_item_table, categoriesPb);
                            adapterFull = new ProductAdapter(getActivity(), R.layout.list_item_product, products);
                            final ListView categoryListView = (ListView) getView().findViewById(R.id.productsCategorylistView);
                            categoryListView.setAdapter(adapter);
                        }
                    });
                }});
            th.start();
        }
    }
}
