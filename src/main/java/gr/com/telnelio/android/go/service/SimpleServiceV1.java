/*
 * Declares the version-one server paths for a Retrofit 1 client, all under /v1/api except the
 * store sign-in. It declares no order-changing calls. Callback methods run asynchronously, and the
 * others block and return either a converted body or a raw Response.
 */
package gr.com.telnelio.android.go.service;

import com.google.gson.JsonObject;

import gr.telnelio.android.go.datamodel.Shift;
import gr.telnelio.android.go.datamodel.Staff;
import gr.telnelio.android.go.datamodel.cloud.Store;
import gr.telnelio.android.go.datamodel.dto.OrderDto;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SimpleServiceV1 extends SimpleService
{
    @POST("/v1/api/staff/find/byPassword") Staff findByPassword(@Body Map<String, String> params);
    /**
     * Here the callback receives the Shift directly, not an AuthenticationResult.
     */
    @POST("/v1/api/employees/authenticate") void login(@Body Map<String, String> login, Callback<Shift> callback);

    /**
     * These lists come back as raw Response objects, so the caller must parse each body.
     */
    @GET("/v1/api/cancelation_reasons") Response listCancelationReasons();
    @GET("/v1/api/product_preference_categories") Response listPreferenceGroups();
    @GET("/v1/api/product_preferences") Response listPreferences();
    @GET("/v1/api/products") Response listProducts();
    @GET("/v1/api/product_categories") Response listProductCategories();
    @GET("/v1/api/pricebooks") Response listPricebooks();
    @GET("/v1/api/tables") Response listTables();
    @GET("/v1/api/table_categories") Response listTableCategories();

    /**
     * The shift id fills the {id} segment, e.g. 42 gives /v1/api/shifts/42.
     */
    @GET("/v1/api/shifts/{id}") void getShift(@Path("id") int shiftId, retrofit.Callback<Shift> cb);
    @GET("/v1/api/version") String serverVersion();

    @GET("/v1/api/orders/active") void activeOrders(Callback<List<OrderDto>> cb);
    /**
     * Sends id and shift_id as query parameters on a blocking call that returns the converted
     * OrderDto.
     */
    @GET("/v1/api/order/get") OrderDto getOrderDto(@Query("id") int id, @Query("shift_id") int shift);

    /*
     * Stores/Organizations
     */
    @POST("/members/sign_in.json") void getStores(@Body JsonObject user, Callback<List<Store>> storesCallback);
}
