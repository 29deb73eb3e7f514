/*
 * Talks to the order server through a Retrofit proxy picked by API version, and keeps nine
 * reference lists in an LruCache that is filled in parallel on the first read or on sync. Reads go
 * through get, which reloads when the cache is empty. reload fetches the lists on the executor and
 * then links the cached objects to each other by id. The find methods build id indexes lazily in
 * the same cache. getOrder and placeOrder use those indexes to convert between models and DTOs,
 * and print turns newly placed items into spooled jobs, one per printing post.
 */
package gr.com.telnelio.android.go.service;

import android.support.v4.util.LruCache;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import gr.com.telnelio.android.go.StaticValues;
import gr.com.telnelio.android.go.data.NewRoundRequest;
import gr.com.telnelio.android.go.printing.PrintJob;
import gr.com.telnelio.android.go.printing.PrintSpooler;
import gr.com.telnelio.android.go.printing.document.DocumentGenerator;
import gr.telnelio.android.go.datamodel.AuthenticationResult;
import gr.telnelio.android.go.datamodel.CancelationReason;
import gr.telnelio.android.go.datamodel.DiscountReason;
import gr.telnelio.android.go.datamodel.Order;
import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.OrderItemPreference;
import gr.telnelio.android.go.datamodel.Preference;
import gr.telnelio.android.go.datamodel.PreferenceGroup;
import gr.telnelio.android.go.datamodel.Pricebook;
import gr.telnelio.android.go.datamodel.Product;
import gr.telnelio.android.go.datamodel.ProductCategory;
import gr.telnelio.android.go.datamodel.Shift;
import gr.telnelio.android.go.datamodel.Staff;
import gr.telnelio.android.go.datamodel.Table;
import gr.telnelio.android.go.datamodel.TableCategory;
import gr.telnelio.android.go.datamodel.cloud.PrintingPost;
import gr.telnelio.android.go.datamodel.cloud.Store;
import gr.telnelio.android.go.datamodel.dto.CancelDto;
import gr.telnelio.android.go.datamodel.dto.CancelReq;
import gr.telnelio.android.go.datamodel.dto.DiscountDto;
import gr.telnelio.android.go.datamodel.dto.DiscountReq;
import gr.telnelio.android.go.datamodel.dto.MoveDto;
import gr.telnelio.android.go.datamodel.dto.MoveReq;
import gr.telnelio.android.go.datamodel.dto.OrderDto;
import gr.telnelio.android.go.datamodel.dto.OrderItemDto;
import gr.telnelio.android.go.datamodel.dto.OrderItemPreferenceDto;
import gr.telnelio.android.go.datamodel.dto.PaymentDto;
import gr.telnelio.android.go.datamodel.dto.PaymentReq;
import gr.telnelio.android.go.datamodel.dto.PlaceOrderReq;
import gr.telnelio.android.go.datamodel.dto.ReceiptDto;
import gr.telnelio.android.go.datamodel.dto.ReceiptReq;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Path;
import retrofit.http.Query;

public class CachedSimpleService extends CachedService implements SimpleServiceBase {

    /**
     * Proxy built in the constructor. Its runtime type is SimpleServiceV0 or SimpleServiceV1,
     * which is the type getServiceV0 and getServiceV1 cast to.
     */
    private SimpleService service;
    /**
     * Receives the print jobs built in print. Each service instance has its own spooler.
     */
    private PrintSpooler spooler = new PrintSpooler();

    /**
     * Decides both which proxy interface the constructor builds and which path login takes. Only 1
     * selects V1; any other value, such as 0, 2 or -1, selects V0.
     */
    private int apiVersion = 0;
    private Gson gson;
    /**
     * The RestAdapter and every cache-loading task in reload get this same converter, so all
     * response bodies are parsed with one Gson instance.
     */
    private GsonConverter converter;

    public CachedSimpleService(String mainServerIP, int mainServerPort, boolean cloudServerModeEnabled, String cloudAuthToken,
                               int apiVersion) {

        setApiVersion(apiVersion);

        this.gson = new Gson();
        this.converter = new GsonConverter(this.gson);

        RestAdapter.Builder builder = new RestAdapter.Builder().setServer(String.format("http://%s:%s/", mainServerIP, mainServerPort)).setConverter(converter).setClient(new SimpleOkHttpClient());
        StaticValues.mainUrl = String.format("http://%s:%s/", mainServerIP, mainServerPort);

        // The cloud server gets the token, so it is reached over HTTPS.
        if (cloudServerModeEnabled) {

            // setServer replaces the HTTP base URL set above, and mainUrl is overwritten just
            // below so the two stay equal.
            builder.setRequestInterceptor(new TokenRequestInterceptor(cloudAuthToken)).setServer(String.format(
                    "https://%s:%s/", mainServerIP, mainServerPort));

            StaticValues.mainUrl = String.format("https://%s:%s/", mainServerIP, mainServerPort);
        }

        RestAdapter restAdapter = builder.build();

        if (apiVersion == 1) {
            this.setService(restAdapter.create(SimpleServiceV1.class));
        } else {
            this.setService(restAdapter.create(SimpleServiceV0.class));
        }

        // The pool is sized to the core count, so reload's nine fetches run that many at a time,
        // for example four at a time on a four-core device.
        int cpuCores = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(cpuCores);
    }

    /**
     * Created by reload with room for 20 entries. The keys used in this class are the nine lists
     * plus the three find indexes, twelve in all, so they fit without eviction. The field is null
     * until the first reload, which is why reads go through get.
     */
    LruCache<String, Object> lruCache;

    @Override
    public List<TableCategory> listTableCategories() {
        Object value = this.get("listTableCategories");
        return ((List<TableCategory>) value);
    }

    @Override
    public List<Table> listTables() {
        Object value = this.get("listTables");
        return ((List<Table>) value);
    }

    @Override
    public Table findTable(int tableId) {
        // listTables is called first because it can trigger reload, which replaces lruCache. The
        // index is then read from the current cache and rebuilt once after each reload. If two
        // tables share an id, the later one wins; an unknown id returns null.
        List<Table> tables = listTables();

        if (tables == null) {
            return null;
        }

        Object hasValue = lruCache.get("findTable");
        HashMap<Integer, Table> entities;

        if (hasValue == null) {
            entities = new HashMap<Integer, Table>();

            for (Table table : tables) {
                entities.put(table.getId(), table);
            }
            lruCache.put("findTable", entities);
        } else {
            entities = (HashMap<Integer, Table>) hasValue;
        }

        return entities.get(tableId);
    }

    @Override
    public List<ProductCategory> listProductCategories() {
        Object value = this.get("listProductCategories");
        return ((List<ProductCategory>) value);
    }

    @Override
    public List<Product> listProducts() {
        Object value = this.get("listProducts");
        return ((List<Product>) value);
    }

    @Override
    public Product findProduct(int productId) {

        List<Product> products = listProducts();

        if (products == null) {
            return null;
        }

        // Same lazy id index as findTable, kept under the key findProduct.
        Object hasValue = lruCache.get("findProduct");
        HashMap<Integer, Product> entities;

        if (hasValue == null) {
            entities = new HashMap<Integer, Product>();

            for (Product product : products) {
                entities.put(product.getId(), product);
            }
            lruCache.put("findProduct", entities);
        } else {
            entities = (HashMap<Integer, Product>) hasValue;
        }

        return entities.get(productId);
    }

    @Override
    public List<PreferenceGroup> listPreferenceGroups() {
        Object value = this.get("listPreferenceGroups");
        return ((List<PreferenceGroup>) value);
    }

    @Override
    public List<Preference> listPreferences() {
        Object value = this.get("listPreferences");
        return ((List<Preference>) value);
    }

    @Override
    public Preference findPreference(int preferenceId) {
        List<Preference> preferences = listPreferences();

        if (preferences == null) {
            return null;
        }

        // Same lazy id index as findTable, kept under the key findPreference.
        Object hasValue = lruCache.get("findPreference");
        HashMap<Integer, Preference> entities;

        if (hasValue == null) {
            entities = new HashMap<Integer, Preference>();

            for (Preference preference : preferences) {
                entities.put(preference.getId(), preference);
            }
            lruCache.put("findPreference", entities);
        } else {
            entities = (HashMap<Integer, Preference>) hasValue;
        }

        return entities.get(preferenceId);
    }

    @Override
    public List<Pricebook> listPricebooks() {
        Object value = this.get("listPricebooks");
        return ((List<Pricebook>) value);
    }

    @Override
    public void login(@Body Map<String, String> params, final Callback<Shift> callback) {
        // The casts in getServiceV0 and getServiceV1 assume apiVersion still matches the proxy
        // built in the constructor. Changing it later with setApiVersion does not replace the
        // proxy, so the cast would fail.
        if (getApiVersion() == 0) {

            // API v0 answers with an AuthenticationResult; hand its shift on to the caller
            Callback<AuthenticationResult> authenticationCallback = new Callback<AuthenticationResult>() {

                @Override
                public void success(AuthenticationResult authenticationResult, Response response) {
                    // A null authentication result is passed on as a null shift, not as a failure.
                    callback.success(authenticationResult == null ? null : authenticationResult.getShift(), response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            };

            getServiceV0().login(params, authenticationCallback);
        } else {
            getServiceV1().login(params, callback);
        }
    }

    @Override
    public Staff findByPassword(@Body Map<String, String> params) {
        return getService().findByPassword(params);
    }

    @Override
    public void getShift(@Path("id") int shiftId, Callback<Shift> callback) {
        getService().getShift(shiftId, callback);
    }

    @Override
    public void activeOrders(Callback<List<OrderDto>> callback) {
        getService().activeOrders(callback);
    }

    @Override
    public Order getOrder(@Query("id") int tableId, int shiftId) {

        // Blocking call. A null DTO, meaning no order, gives a null model. Ids are resolved
        // through the find methods, so an id missing from the cached lists leaves that table,
        // product or preference null instead of failing.
        OrderDto order = getService().getOrderDto(tableId, shiftId);
        Order model = null;

        if (order != null) {
            model = new Order();
            model.setOrderItems(new ArrayList<OrderItem>());
            model.setId(order.getId());
            model.setTable(findTable(order.getTableId()));
            model.setState(order.getState());
            model.setShiftId(order.getShiftId());

            if (order.getOrderItems() != null) {
                OrderItem temp;
                for (OrderItemDto oi : order.getOrderItems()) {
                    temp = new OrderItem();
                    temp.setPreferences(new ArrayList<OrderItemPreference>());

                    // The item is added before its fields are filled. The list holds the same
                    // object, so the fields still appear in the order.
                    model.getOrderItems().add(temp);

                    temp.setId(oi.getId());
                    temp.setOrderId(oi.getOrderId());
                    temp.setProduct(findProduct(oi.getProductId()));
                    temp.setQuantity(oi.getQuantity());
                    temp.setPrice(oi.getPrice());
                    temp.setDiscount(oi.getDiscount());
                    temp.setPaid(oi.isPaid());
                    temp.setPrinted(oi.isPrinted());
                    temp.setTaxRate(oi.getTaxRate());
                    temp.setReceipt(oi.getReceipt());
                    temp.setCustomComment(oi.getCustomComment());


                    if (oi.getPreferences() != null) {
                        for (OrderItemPreferenceDto oip : oi.getPreferences()) {
                            OrderItemPreference tempP = new OrderItemPreference();
                            tempP.setPreference(findPreference(oip.getPreferenceId()));
                            tempP.setQuantity(oip.getQuantity());

                            temp.getPreferences().add(tempP);
                        }
                    }

                }
            }
        }

        return model;
    }

    @Override
    public Response printAllReceipts() {
        return getService().printAllReceipts();
    }

    @Override
    public Object newRound(NewRoundRequest request, int shiftId) {
        return getService().newRound(request);
    }

    @Override
    public boolean placeOrder(Order model, int shiftId) {

        OrderDto order = new OrderDto();
        order.setOrderItems(new ArrayList<OrderItemDto>());

        Map<String, Object> params = new HashMap<String, Object>();

        if (model != null) {
            order.setId(model.getId());
            // The order's table must be set, because its id is read directly.
            order.setTableId(model.getTable().getId());

            if (model.getOrderItems() != null) {

                OrderItemDto temp;

                // only items not yet sent to the server are placed
                for (OrderItem oi : model.getOrderItems()) {

                    if (oi.IsNew()) {
                        temp = new OrderItemDto();
                        temp.setPreferences(new ArrayList<OrderItemPreferenceDto>());
                        order.getOrderItems().add(temp);

                        // Products and preferences travel only as ids. Each item also carries the
                        // price, pricebook and tax rate chosen on the device.
                        temp.setProductId(oi.getProduct().getId());
                        temp.setPrice(oi.getPrice());
                        temp.setPricebookId(oi.getPricebookId());
                        temp.setTaxRate(oi.getTaxRate());
                        temp.setQuantity(oi.getQuantity());
                        temp.setCustomComment(oi.getCustomComment());

                        if (oi.getPreferences() != null) {
                            for (OrderItemPreference oip : oi.getPreferences()) {
                                OrderItemPreferenceDto tempP = new OrderItemPreferenceDto();
                                tempP.setQuantity(oip.getQuantity());
                                tempP.setPreferenceId(oip.getPreference().getId());

                                temp.getPreferences().add(tempP);
                            }
                        }
                    }

                }
            }


            PlaceOrderReq placeOrderReq = new PlaceOrderReq();
            placeOrderReq.setOrderDto(order);
            placeOrderReq.setShiftId(shiftId);

            Response r = getService().placeOrder(placeOrderReq);
            // Only an exact 200 counts as placed. A null response or any other status, including
            // 201, returns false and prints nothing. print gets the whole model and filters by
            // IsNew itself, so it must run while the sent items still report as new.
            boolean placed = r != null && r.getStatus() == 200;
            // the kitchen tickets of the accepted new items
            if (placed)
                print(model);
            return placed;
        }

        return false;
    }

    @Override
    public boolean discount(DiscountDto model, int shiftId) {
        DiscountReq discountReq = new DiscountReq();
        discountReq.setDiscountDto(model);
        discountReq.setShiftId(shiftId);

        // Returns true once the call returns; the response is not examined.
        getService().discount(discountReq);
        return true;
    }

    @Override
    public boolean payment(PaymentDto model, int shiftId) {
        PaymentReq paymentReq = new PaymentReq();
        paymentReq.setPaymentDto(model);
        paymentReq.setShiftId(shiftId);

        // As in discount, true does not reflect the server's status.
        getService().payment(paymentReq);
        return true;
    }

    @Override
    public boolean move(MoveDto model, int shiftId) {
        MoveReq moveReq = new MoveReq();
        moveReq.setMoveDto(model);
        moveReq.setShiftId(shiftId);
        // True only for an exact 200 status.
        Response r = getService().move(moveReq);

        return r.getStatus() == 200;
    }

    @Override
    public boolean cancel(CancelDto cancelDto, int shiftId) {
        CancelReq cancelReq = new CancelReq();
        cancelReq.setCancelation(cancelDto);
        cancelReq.setShiftId(shiftId);

        // True only for an exact 200 status.
        Response r = getService().cancel(cancelReq);

        return r.getStatus() == 200;
    }

    @Override
    public Object printReceipt(ReceiptDto receiptDto, int shiftId) {
        ReceiptReq receiptReq = new ReceiptReq();
        receiptReq.setReceiptDto(receiptDto);
        receiptReq.setShiftId(shiftId);

        return getService().printReceipt(receiptReq);
    }

    @Override
    public List<CancelationReason> listCancelationReasons() {
        // Read from the cache like the other lists. On each call the value is also serialized to
        // JSON and written to the error log.
        Object value = this.get("listCancelationReasons");
        Gson gson = new Gson();
        Log.e("rre", gson.toJson(value));
        return ((List<CancelationReason>) value);
    }

    @Override
    public List<DiscountReason> listDiscountReasons() {
        // Not cached: every call is a blocking request to the server, and the result is logged as
        // JSON.
        List<DiscountReason> reason = getService().listDiscountReasons();
        Gson gson = new Gson();
        Log.e("ListOfReasons", gson.toJson(reason));
        return reason;
    }

    @Override
    public String serverVersion() {
        return getService().serverVersion();
    }

    @Override
    public void getStores(JsonObject jsonObject, Callback<List<Store>> storesCallback) {
        getService().getStores(jsonObject, storesCallback);
    }

    /**
     * Synchronized with get, so only one reload runs at a time and readers wait for it. The old
     * cache is emptied and replaced. Objects a caller kept from earlier reads still carry the
     * links from the previous load, while new reads see the freshly fetched objects.
     */
    protected synchronized void reload() throws Exception {

        if (lruCache != null) {
            lruCache.evictAll();
        }
        lruCache = new LruCache<>(20);
        try {
            long currentTimeInMillis = System.currentTimeMillis();
            Log.e("Time Class ", " Time START in millisecinds " + currentTimeInMillis);
            Log.e("CPU ", "" + Runtime.getRuntime().availableProcessors());
            currentTimeInMillis = System.currentTimeMillis();

            // each task fetches one list from the server and stores it in the cache
            List<Callable<String>> tasks = new ArrayList<>();

            tasks.add(new ServiceCallRunnable("listTableCategories", lruCache, converter, new TypeToken<List<TableCategory>>() {
            }.getType()));
            tasks.add(new ServiceCallRunnable("listTables", lruCache, converter, new TypeToken<List<Table>>() {
            }.getType()));

            tasks.add(new ServiceCallRunnable("listProductCategories", lruCache, converter, new TypeToken<List<ProductCategory>>() {
            }.getType()));
            tasks.add(new ServiceCallRunnable("listProducts", lruCache, converter, new TypeToken<List<Product>>() {
            }.getType()));

            tasks.add(new ServiceCallRunnable("listPreferenceGroups", lruCache, converter, new TypeToken<List<PreferenceGroup>>() {
            }.getType()));
            tasks.add(new ServiceCallRunnable("listPreferences", lruCache, converter, new TypeToken<List<Preference>>() {
            }.getType()));


            tasks.add(new ServiceCallRunnable("listPricebooks", lruCache, converter, new TypeToken<List<Pricebook>>() {
            }.getType()));

            tasks.add(new ServiceCallRunnable("listCancelationReasons", lruCache, converter, new TypeToken<List<CancelationReason>>() {
            }.getType()));
            tasks.add(new ServiceCallRunnable("printingPosts", lruCache, converter, new TypeToken<List<PrintingPost>>() {
            }.getType()));


            // invokeAll waits for all nine tasks and does not rethrow their exceptions; those stay
            // in the discarded futures. A partial load therefore passes here as long as at least
            // one entry arrived.
            executor.invokeAll(tasks);
            // With nothing loaded (no server), the joins below would ask for this reload again.
            if (lruCache.size() == 0)
                throw new Exception("Nothing loaded");

        } catch (Exception e) {
            // Any failure in this block surfaces as this unchecked exception with a fixed message.
            // That includes an interrupted invokeAll and the empty-cache check above, and the
            // original exception is not attached.
            throw new RuntimeException("Failed to init");
        }


        // The joins run after the fetch and call get re-entrantly. This thread already holds the
        // lock, so they do not block. Each join iterates its arguments directly, so every list it
        // reads must have loaded.
        joinTableCategoriesWithTables(this.listTableCategories(), this.listTables());
        joinProductsCategoriesWithProducts(this.get("listProductCategories"), this.get("listProducts"));

        joinProductsWithPreferencesGroups(this.get("listProducts"), this.get("listPreferenceGroups"));
        joinPreferenceGroupsWithPreferences(this.get("listPreferenceGroups"), this.get("listPreferences"));

    }

    @Override
    public synchronized void sync() throws Exception {

        this.reload();
    }

    protected synchronized <T> T get(String key) {
        T result = null;


        // A null or empty cache triggers a full reload; a key that is merely missing returns null
        // without one. The cast is unchecked, so a wrong type shows up as a ClassCastException
        // where the caller uses the value.
        if (lruCache == null || lruCache.size() == 0) {
            try {
                this.reload();
            } catch (Exception e) {
                throw new RuntimeException("Fail to get dato");
            }
        }

        result = (T) lruCache.get(key);

        return result;
    }

    /**
     * Not synchronized, and needs lruCache to exist, which means at least one reload has already
     * run.
     */
    protected void put(String key, Object val) {
        lruCache.put(key, val);
    }

    /**
     * Gives every category a fresh list of the tables whose categoryId equals its id. A category
     * with no tables gets an empty list, and a table with an unknown category appears in none. The
     * cost is categories × tables, for example 10 × 200 = 2000 comparisons.
     */
    private List<TableCategory> joinTableCategoriesWithTables(List<TableCategory> tableCategories, List<Table> tables) {
        for (TableCategory tableCategory : tableCategories) {
            List<Table> tempList = new ArrayList<>();
            for (Table t : tables) {
                if (t.getCategoryId() == tableCategory.getId()) {
                    tempList.add(t);
                }
            }
            tableCategory.setTables(tempList);
        }
        return tableCategories;
    }

    /**
     * Same matching as for tables, applied to products by categoryId.
     */
    private List<ProductCategory> joinProductsCategoriesWithProducts(List<ProductCategory> productCategories, List<Product> products) {
        for (ProductCategory productCategory : productCategories) {
            List<Product> tempList = new ArrayList<>();
            for (Product t : products) {
                if (t.getCategoryId() == productCategory.getId()) {
                    tempList.add(t);
                }
            }
            productCategory.setProducts(tempList);
        }
        return productCategories;
    }

    /**
     * Replaces each product's group entries with the cached PreferenceGroup instances that have
     * the same id. Links added later by joinPreferenceGroupsWithPreferences are therefore visible
     * from the products. For example, a product listing groups 3 and 7 when only 3 is cached ends
     * up holding just the cached group 3. Every product's group list must be non-null.
     */
    private List<Product> joinProductsWithPreferencesGroups(List<Product> products, List<PreferenceGroup> preferenceGroups) {

        HashMap<Integer, PreferenceGroup> preferenceGroupHashMap = new HashMap<>();
        for (PreferenceGroup p : preferenceGroups) {
            preferenceGroupHashMap.put(p.getId(), p);
        }
        // replace each product's groups with the cached instances, dropping unknown ones
        List<PreferenceGroup> previous;
        for (Product product : products) {
            previous = new ArrayList<>();
            for (PreferenceGroup pg : product.getPreferencesGroups()) {
                if (preferenceGroupHashMap.containsKey(pg.getId())) {
                    previous.add(preferenceGroupHashMap.get(pg.getId()));
                }
            }
            product.setPreferencesGroups(previous);
        }

        return products;
    }

    /**
     * Links both ways: each matching preference points back to its group, and each group gets a
     * fresh list of its preferences. A preference whose groupId matches no group keeps whatever
     * group reference it already had.
     */
    private List<PreferenceGroup> joinPreferenceGroupsWithPreferences(List<PreferenceGroup> preferenceGroups, List<Preference> preferences) {

        for (PreferenceGroup preferenceGroup : preferenceGroups) {
            List<Preference> tempList = new ArrayList<>();
            for (Preference t : preferences) {
                if (t.getGroupId() == preferenceGroup.getId()) {
                    t.setPreferenceGroup(preferenceGroup);
                    tempList.add(t);
                }
            }
            preferenceGroup.setPreferences(tempList);
        }

        return preferenceGroups;
    }

    /**
     * Set in the constructor; in this class only reload uses it.
     */
    ExecutorService executor;

    @Override
    protected SimpleService getService() {
        return service;
    }

    protected void setService(SimpleService service) {
        this.service = service;
    }

    /**
     * Valid only when the constructor built the V0 proxy; otherwise the cast throws
     * ClassCastException.
     */
    protected SimpleServiceV0 getServiceV0() {
        return ((SimpleServiceV0) service);
    }

    protected SimpleServiceV1 getServiceV1() {
        return ((SimpleServiceV1) service);
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public List<PrintingPost> printingPosts() {
        Object value = this.get("printingPosts");
        return ((List<PrintingPost>) value);
    }

    /**
     * For each printing post, builds a copy of the order that holds only the new items in the
     * post's product categories. A job is spooled only if the post also serves the table's
     * category. For example, take items A (new, category 5), B (already sent, 5) and C (new, 9)
     * and a post covering product category 5 and the table's category: it prints a ticket with A
     * alone.
     */
    public void print(Order order) {
        List<PrintingPost> printingPosts = this.printingPosts();

        if (printingPosts == null || printingPosts.size() <= 0) {
            return;
        }

        for (PrintingPost printingPost : printingPosts) {

            Order tempOrder = null;
            try {
                // The copy gets its own item list holding the same OrderItem objects, so removing
                // items below leaves the caller's order unchanged.
                tempOrder = (Order) order.clone();
                tempOrder.setOrderItems(new ArrayList<OrderItem>());
                tempOrder.getOrderItems().addAll(order.getOrderItems());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            boolean foundTableCategory = false;

            for (TableCategory tableCategory : printingPost.getTableCategories()) {

                // Uses the original order's table. A post that does not list the table's category
                // is skipped after filtering.
                if (tableCategory.getId() == order.getTable().getCategoryId()) {
                    foundTableCategory = true;
                    break;
                }
            }


            // The map acts as a set of category ids; for a duplicate id the first entry is kept.
            HashMap<Integer, ProductCategory> productCategoryHashMap = new HashMap<>();

            for (ProductCategory productCategory : printingPost.getProductCategories()) {

                if (!productCategoryHashMap.containsKey(productCategory.getId())) {
                    productCategoryHashMap.put(productCategory.getId(), productCategory);
                }
            }

            // keep only new items whose product category this post prints
            for (Iterator<OrderItem> iterator = tempOrder.getOrderItems().iterator(); iterator.hasNext(); ) {

                OrderItem orderItem = iterator.next();

                if (!orderItem.IsNew() || !productCategoryHashMap.containsKey(orderItem.getProduct().getCategoryId())) {
                    iterator.remove();
                }
            }

            if (foundTableCategory == false || tempOrder.getOrderItems().size() == 0) {
                continue;
            }

            PrintJob pj = new PrintJob();
            pj.setPrinter(printingPost.getPrinter());

            try {
                // The document text is encoded as windows-1253, the Windows Greek code page. If
                // that charset is unavailable, the job is still spooled, but without data.
                pj.setData(DocumentGenerator.generateOrderDocument(tempOrder).getBytes("windows-1253"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            spooler.addJob(pj);
        }

    }

}
