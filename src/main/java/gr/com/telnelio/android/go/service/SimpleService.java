/*
 * Declares the blocking and callback calls the cached service makes on the server. The
 * CachedSimpleService constructor builds a SimpleServiceV0 or SimpleServiceV1 proxy and keeps it
 * as this type. Methods that take a Callback return at once and deliver their result later; the
 * others block the calling thread.
 */
package gr.com.telnelio.android.go.service;

import com.google.gson.JsonObject;

import gr.com.telnelio.android.go.data.NewRoundRequest;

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
import retrofit.http.Path;
import retrofit.http.Query;

public interface SimpleService {

    /**
     * The list calls return the raw Response, not typed lists. Their names match the cache keys
     * that reload registers together with a Gson converter and a list type.
     */
    Response listTableCategories();

    Response listTables();

    Response listProductCategories();

    Response listProducts();

    Response listPreferenceGroups();

    Response listPreferences();

    Response listPricebooks();

    Response printingPosts();




    Staff findByPassword(@Body Map<String, String> params);

    void getShift(@Path("id") int id, Callback<Shift> callback);

    void activeOrders(Callback<List<OrderDto>> callback);

    /**
     * Both values are sent as query parameters. The result is the raw DTO that getOrder turns into
     * a model.
     */
    OrderDto getOrderDto(@Query("id") int tableId, @Query("shift_id") int shiftId);

    Response placeOrder(@Body PlaceOrderReq placeOrderReq);

    Response discount(@Body DiscountReq discountReq);

    Response payment(@Body PaymentReq paymentReq);

    Response move(@Body MoveReq moveReq);

    Response cancel(@Body CancelReq cancelReq);

    Object printReceipt(@Body ReceiptReq receiptReq);

    Response printAllReceipts();

    Response newRound(@Body NewRoundRequest request);



    Response listCancelationReasons();

    List<DiscountReason> listDiscountReasons();

    String serverVersion();

    void getStores(@Body JsonObject jsonObject, Callback<List<Store>> storesCallback);
}
