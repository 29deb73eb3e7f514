/*
 * Declares the back-end calls the app relies on, with no HTTP paths of its own: signing in and
 * finding staff, loading reference lists and single records by id, reading orders, and changing
 * them. Calls that take a Retrofit Callback return nothing and hand their result to that callback,
 * while the rest return their result directly. Order-changing calls take the shift id as a
 * separate argument, and most answer with a boolean. printReceipt and newRound return a plain
 * Object, and printAllReceipts returns the raw Retrofit Response.
 */
package gr.com.telnelio.android.go.service;

import com.google.gson.JsonObject;

import gr.com.telnelio.android.go.data.NewRoundRequest;

import gr.telnelio.android.go.datamodel.CancelationReason;
import gr.telnelio.android.go.datamodel.DiscountReason;
import gr.telnelio.android.go.datamodel.Order;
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
import gr.telnelio.android.go.datamodel.dto.DiscountDto;
import gr.telnelio.android.go.datamodel.dto.MoveDto;
import gr.telnelio.android.go.datamodel.dto.OrderDto;
import gr.telnelio.android.go.datamodel.dto.PaymentDto;
import gr.telnelio.android.go.datamodel.dto.ReceiptDto;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SimpleServiceBase
{
    /**
     * The signed-in shift is not returned; it arrives through the callback.
     */
    void login(@Body Map<String, String> login, Callback<Shift> callback);
    String serverVersion();
    Staff findByPassword(@Body Map<String, String> params);
    List<DiscountReason> listDiscountReasons();
    List<CancelationReason> listCancelationReasons();
    List<PreferenceGroup> listPreferenceGroups();
    List<Preference> listPreferences();
    List<Product> listProducts();
    List<ProductCategory> listProductCategories();
    List<TableCategory> listTableCategories();
    List<Table> listTables();
    List<Pricebook> listPricebooks();
    List<PrintingPost> printingPosts();

    /**
     * Single-record lookups by numeric id, alongside the full lists above.
     */
    Preference findPreference(int id);
    Table findTable(int id);
    Product findProduct(int id);
    /**
     * The list of active orders is delivered through the callback, not returned.
     */
    void activeOrders(Callback<List<OrderDto>> cb);
    /**
     * Only the order id is marked as a query parameter, and the shift is passed unannotated.
     */
    Order getOrder(@Query("id") int id, int shift);

    /**
     * Each order-changing call pairs a request object with the shift it belongs to and reports its
     * outcome as a boolean.
     */
    boolean placeOrder(Order order, int shiftId);
    boolean cancel(CancelDto request, int shiftId);
    boolean discount(DiscountDto request, int shiftId);
    boolean payment(PaymentDto req, int shiftId);
    boolean move(MoveDto req, int shiftId);
    Object printReceipt(ReceiptDto req, int shiftId);
    /**
     * Takes no shift id and returns the raw Response, so callers read status and body themselves.
     */
    Response printAllReceipts();
    /**
     * Repeats the request's order items as a new round.
     */
    Object newRound(NewRoundRequest request, int shiftId);
    /**
     * The user's sign-in data is passed as a raw Gson JsonObject, and the list of stores comes
     * back through the callback.
     */
    void getStores(JsonObject user, Callback<List<Store>> storesCallback);
    void getShift(@Path("id") int id, Callback<Shift> cb);
}
