/*
 * Maps the app's server calls onto HTTP GET and POST paths for a Retrofit 1 client. Methods ending
 * in a Callback return void and are run asynchronously by Retrofit, with the result delivered to
 * the callback. The other methods block the calling thread and return either a converted body or
 * the raw Response. For methods that return a raw Response, the caller must read and parse the
 * body itself. Order-changing POSTs send a single request object as the JSON body and take no
 * separate shift argument.
 */
package gr.com.telnelio.android.go.service;

import com.google.gson.JsonObject;

import gr.com.telnelio.android.go.data.NewRoundRequest;

import gr.telnelio.android.go.datamodel.AuthenticationResult;
import gr.telnelio.android.go.datamodel.DiscountReason;
import gr.telnelio.android.go.datamodel.Shift;
import gr.telnelio.android.go.datamodel.Staff;
import gr.telnelio.android.go.datamodel.cloud.Store;
import gr.telnelio.android.go.datamodel.dto.CancelReq;
import gr.telnelio.android.go.datamodel.dto.DiscountReq;
import gr.telnelio.android.go.datamodel.dto.MoveReq;
import gr.telnelio.android.go.datamodel.dto.OrderDto;
import gr.telnelio.android.go.datamodel.dto.PaymentReq;
import gr.telnelio.android.go.datamodel.dto.PlaceOrderReq;
import gr.telnelio.android.go.datamodel.dto.ReceiptReq;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SimpleServiceV0 extends SimpleService
{
    @GET("/misc/version") String serverVersion();

    @GET("/misc/discountReasons") List<DiscountReason> listDiscountReasons();
    /**
     * These list calls return the raw Response instead of typed lists, unlike listDiscountReasons
     * above.
     */
    @GET("/misc/cancellationReasons") Response listCancelationReasons();

    @GET("/product/preferences/groups/list") Response listPreferenceGroups();
    @GET("/product/preferences/list") Response listPreferences();
    @GET("/product/products/list") Response listProducts();
    @GET("/product/categories/list") Response listProductCategories();
    @GET("/product/pricebooks") Response listPricebooks();

    @GET("/table/tables/list") Response listTables();
    @GET("/table/table-categories/list") Response listTableCategories();

    /**
     * Retrofit substitutes shiftId into the {id} segment, e.g. 42 gives /staff/shift/42.
     */
    @GET("/staff/shift/{id}") void getShift(@Path("id") int shiftId, retrofit.Callback<Shift> cb);
    @POST("/staff/find/byPassword") Staff findByPassword(@Body Map<String, String> params);
    /**
     * The callback receives an AuthenticationResult, which carries the user, the status and the
     * shift.
     */
    @POST("/staff/authenticate") void login(@Body Map<String, String> login, Callback<AuthenticationResult> callback);

    @GET("/misc/printingPosts") Response printingPosts();

    @GET("/order/active2") void activeOrders(Callback<List<OrderDto>> cb);
    /**
     * Both values become query parameters, e.g. id 7 and shift 3 give /order/get?id=7&shift_id=3.
     */
    @GET("/order/get") OrderDto getOrderDto(@Query("id") int id, @Query("shift_id") int shift);

    /**
     * Everything the server needs, including any shift data, must be inside the body object,
     * because no other parameter is sent.
     */
    @POST("/order/place") Response placeOrder(@Body PlaceOrderReq order);
    @POST("/order/cancel") Response cancel(@Body CancelReq request);
    @POST("/order/discount") Response discount(@Body DiscountReq request);

    @POST("/order/payment") Response payment(@Body PaymentReq req);
    @POST("/order/move") Response move(@Body MoveReq req);
    @POST("/order/receipt") Object printReceipt(@Body ReceiptReq req);
    @POST("/order/allReceipts") Response printAllReceipts();
    /**
     * Sends the new-round request as the body to a path with capitalized segments, used exactly as
     * written.
     */
    @POST("/Order/RepeatOrderItems") Response newRound(@Body NewRoundRequest request);

    /*
     * Stores/Organizations
     */
    @POST("/members/sign_in.json") void getStores(@Body JsonObject user, Callback<List<Store>> storesCallback);
}
