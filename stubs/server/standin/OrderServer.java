// Stand-in for the restaurant's order server, which can't be had here: a small working
// replacement that serves the app's REST calls (the V0 paths, the V1 paths and the two that
// OrderActivity posts to) from memory, seeded from data.json beside it.
// Start it, with the kitchen printer's stand-in, by: OrderServer PORT
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gr.com.telnelio.android.go.data.NewRoundRequest;
import gr.telnelio.android.go.datamodel.AuthenticationResult;
import gr.telnelio.android.go.datamodel.CancelationReason;
import gr.telnelio.android.go.datamodel.DiscountReason;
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
import gr.telnelio.android.go.datamodel.dto.DiscountReq;
import gr.telnelio.android.go.datamodel.dto.MoveReq;
import gr.telnelio.android.go.datamodel.dto.OrderDto;
import gr.telnelio.android.go.datamodel.dto.OrderItemDto;
import gr.telnelio.android.go.datamodel.dto.PaymentReq;
import gr.telnelio.android.go.datamodel.dto.PlaceOrderReq;
import gr.telnelio.android.go.datamodel.dto.ReceiptReq;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderServer {
    public static final int OPEN = 1, RECEIPTS_PRINTED = 2, CLOSED = 3;

    /** The data file's lists. */
    static class Data {
        Shift Shift;
        List<Member> Staff;
        List<TableCategory> TableCategories;
        List<Table> Tables;
        List<ProductCategory> ProductCategories;
        List<Product> Products;
        List<PreferenceGroup> PreferenceGroups;
        List<Preference> Preferences;
        List<Pricebook> Pricebooks;
        List<DiscountReason> DiscountReasons;
        List<CancelationReason> CancelationReasons;
        List<PrintingPost> PrintingPosts;
        List<Store> Stores;
    }

    /** A staff member with the password that finds them. */
    static class Member extends Staff {
        String Password;
    }

    static class Unauthorized extends Exception {
    }

    interface Route {
        Object answer(String body, Map<String, String> query, String tail) throws Unauthorized;
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    final Data data;
    /** Every order, open or closed. */
    public final List<OrderDto> orders = new ArrayList<>();
    public final List<CancelDto> cancellations = new ArrayList<>();
    public final List<Integer> printedOrders = new ArrayList<>();
    private int nextOrderId = 1, nextItemId = 1, nextReceipt = 1;

    public OrderServer(int port) throws IOException {
        data = gson.fromJson(new InputStreamReader(OrderServer.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8), Data.class);

        get("/staff/shift/*", "/v1/api/shifts/*", (b, q, id) ->
                Integer.parseInt(id) == data.Shift.getId() ? data.Shift : null);
        get("/misc/version", "/v1/api/version", (b, q, t) -> "stand-in 1.0");
        get("/order/active2", "/v1/api/orders/active", (b, q, t) -> openOrders());
        get("/order/get", "/v1/api/order/get", (b, q, t) -> openOrder(Integer.parseInt(q.get("id"))));
        post("/staff/find/byPassword", (b, q, t) -> publicStaff(findMember(b)));
        post("/v1/api/staff/find/byPassword", (b, q, t) -> publicStaff(findMember(b)));
        get("/misc/discountReasons", null, (b, q, t) -> data.DiscountReasons);
        get("/misc/cancellationReasons", "/v1/api/cancelation_reasons", (b, q, t) -> data.CancelationReasons);
        get("/product/preferences/groups/list", "/v1/api/product_preference_categories", (b, q, t) -> data.PreferenceGroups);
        get("/product/preferences/list", "/v1/api/product_preferences", (b, q, t) -> data.Preferences);
        get("/product/products/list", "/v1/api/products", (b, q, t) -> data.Products);
        get("/product/categories/list", "/v1/api/product_categories", (b, q, t) -> data.ProductCategories);
        get("/product/pricebooks", "/v1/api/pricebooks", (b, q, t) -> data.Pricebooks);
        get("/table/tables/list", "/v1/api/tables", (b, q, t) -> data.Tables);
        get("/table/table-categories/list", "/v1/api/table_categories", (b, q, t) -> data.TableCategories);
        get("/misc/printingPosts", null, (b, q, t) -> data.PrintingPosts);

        post("/staff/authenticate", (b, q, t) -> {
            Member member = findMember(b);
            AuthenticationResult result = new AuthenticationResult();
            result.setUser(publicStaff(member));
            result.setShift(member == null ? null : data.Shift);
            result.setStatus(member == null ? AuthenticationResult.AuthenticationStatus.Fail
                    : AuthenticationResult.AuthenticationStatus.Success);
            return result;
        });
        post("/v1/api/employees/authenticate", (b, q, t) -> findMember(b) == null ? null : data.Shift);
        post("/members/sign_in.json", (b, q, t) -> data.Stores);

        post("/order/place", (b, q, t) -> {
            PlaceOrderReq req = gson.fromJson(b, PlaceOrderReq.class);
            checkShift(req.getShiftId());
            OrderDto order = openOrCreate(req.getOrderDto().getTableId());
            for (OrderItemDto item : req.getOrderDto().getOrderItems()) {
                addItem(order, item);
            }
            return order;
        });
        post("/order/payment", (b, q, t) -> {
            PaymentReq req = gson.fromJson(b, PaymentReq.class);
            checkShift(req.getShiftId());
            for (int id : req.getPaymentDto().getOrderItemId()) {
                findItem(id).setPaid(true);
            }
            return refreshStates();
        });
        post("/order/discount", (b, q, t) -> {
            DiscountReq req = gson.fromJson(b, DiscountReq.class);
            checkShift(req.getShiftId());
            for (int id : req.getDiscountDto().getOrderItemId()) {
                OrderItemDto item = findItem(id);
                item.setDiscount(item.getPrice().multiply(req.getDiscountDto().getDiscount()));
            }
            return req.getDiscountDto();
        });
        post("/order/move", (b, q, t) -> {
            MoveReq req = gson.fromJson(b, MoveReq.class);
            checkShift(req.getShiftId());
            OrderDto target = openOrCreate(req.getMoveDto().getTableId());
            for (int id : req.getMoveDto().getOrderItemId()) {
                OrderItemDto item = removeItem(id);
                item.setOrderId(target.getId());
                target.getOrderItems().add(item);
            }
            return refreshStates();
        });
        post("/order/cancel", (b, q, t) -> {
            CancelReq req = gson.fromJson(b, CancelReq.class);
            checkShift(req.getShiftId());
            if (req.getCancelation().getOrderItemId() != null) {
                for (int id : req.getCancelation().getOrderItemId()) {
                    removeItem(id);
                }
            }
            cancellations.add(req.getCancelation());
            return refreshStates();
        });
        post("/order/receipt", (b, q, t) -> {
            ReceiptReq req = gson.fromJson(b, ReceiptReq.class);
            checkShift(req.getShiftId());
            int receipt = nextReceipt++;
            for (int id : req.getReceiptDto().getOrderItemId()) {
                findItem(id).setReceipt(receipt);
            }
            refreshStates();
            return receipt;
        });
        post("/order/allReceipts", (b, q, t) -> {
            int receipt = nextReceipt++;
            for (OrderDto order : orders) {
                for (OrderItemDto item : order.getOrderItems()) {
                    if (order.getShiftId() == data.Shift.getId() && item.getReceipt() == null) {
                        item.setReceipt(receipt);
                    }
                }
            }
            refreshStates();
            return receipt;
        });
        post("/Order/RepeatOrderItems", (b, q, t) -> {
            NewRoundRequest req = gson.fromJson(b, NewRoundRequest.class);
            checkShift(req.shiftID);
            for (int id : req.orderitems) {
                OrderItemDto item = findItem(id);
                OrderItemDto copy = gson.fromJson(gson.toJson(item), OrderItemDto.class);
                copy.setPaid(false);
                copy.setReceipt(null);
                copy.setDiscount(null);
                addItem(orderOf(id), copy);
            }
            return refreshStates();
        });
        post("/Order/PrintOrderImage", (b, q, t) -> {
            int orderId = gson.fromJson(b, JsonObject.class).get("orderId").getAsInt();
            printedOrders.add(orderId);
            System.out.println("Order " + orderId + " sent to the server's printer");
            return orderId;
        });

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void get(String v0Path, String v1Path, Route route) {
        routes.put("GET " + v0Path, route);
        if (v1Path != null) {
            routes.put("GET " + v1Path, route);
        }
    }

    private void post(String path, Route route) {
        routes.put("POST " + path, route);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = exchange.getRequestMethod() + " " + path;
        String tail = null;
        Route route = routes.get(key);
        if (route == null && path.lastIndexOf('/') > 0) {
            tail = path.substring(path.lastIndexOf('/') + 1);
            route = routes.get(key.substring(0, key.lastIndexOf('/')) + "/*");
        }
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        byte[] answer = new byte[0];
        try {
            if (route == null) {
                status = 404;
            } else {
                answer = gson.toJson(route.answer(body, query, tail)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Unauthorized e) {
            status = 401;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private void checkShift(int shiftId) throws Unauthorized {
        if (shiftId != data.Shift.getId()) {
            throw new Unauthorized();
        }
    }

    private Member findMember(String body) {
        String password = gson.fromJson(body, JsonObject.class).get("password").getAsString();
        for (Member member : data.Staff) {
            if (member.Password.equals(password)) {
                return member;
            }
        }
        return null;
    }

    /** The member without the password. */
    private Staff publicStaff(Member member) {
        return member == null ? null : gson.fromJson(gson.toJson(member, Staff.class), Staff.class);
    }

    private List<OrderDto> openOrders() {
        List<OrderDto> open = new ArrayList<>();
        for (OrderDto order : orders) {
            if (order.getState() != CLOSED) {
                open.add(order);
            }
        }
        return open;
    }

    public OrderDto openOrder(int tableId) {
        for (OrderDto order : openOrders()) {
            if (order.getTableId() == tableId) {
                return order;
            }
        }
        return null;
    }

    private OrderDto openOrCreate(int tableId) {
        OrderDto order = openOrder(tableId);
        if (order == null) {
            order = new OrderDto();
            order.setId(nextOrderId++);
            order.setTableId(tableId);
            order.setState(OPEN);
            order.setShiftId(data.Shift.getId());
            order.setOrderItems(new ArrayList<>());
            orders.add(order);
        }
        return order;
    }

    private void addItem(OrderDto order, OrderItemDto item) {
        item.setId(nextItemId++);
        item.setOrderId(order.getId());
        order.getOrderItems().add(item);
    }

    private OrderDto orderOf(int itemId) {
        for (OrderDto order : orders) {
            for (OrderItemDto item : order.getOrderItems()) {
                if (item.getId() == itemId) {
                    return order;
                }
            }
        }
        throw new IllegalArgumentException("No order item " + itemId);
    }

    public OrderItemDto findItem(int itemId) {
        for (OrderItemDto item : orderOf(itemId).getOrderItems()) {
            if (item.getId() == itemId) {
                return item;
            }
        }
        return null;
    }

    private OrderItemDto removeItem(int itemId) {
        for (Iterator<OrderItemDto> it = orderOf(itemId).getOrderItems().iterator(); it.hasNext(); ) {
            OrderItemDto item = it.next();
            if (item.getId() == itemId) {
                it.remove();
                return item;
            }
        }
        return null;
    }

    /**
     * An order with no unpaid item left closes; one whose items all have receipts shows so.
     */
    private List<OrderDto> refreshStates() {
        for (OrderDto order : openOrders()) {
            boolean allPaid = true, allReceipts = true;
            for (OrderItemDto item : order.getOrderItems()) {
                allPaid &= item.isPaid();
                allReceipts &= item.getReceipt() != null;
            }
            order.setState(allPaid ? CLOSED : allReceipts ? RECEIPTS_PRINTED : OPEN);
        }
        return openOrders();
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(Integer.parseInt(args[0]));
        new KitchenPrinter();
        System.out.println("Order server stand-in on http://localhost:" + server.port()
                + "/, kitchen printer stand-in on port " + KitchenPrinter.PORT);
    }
}
