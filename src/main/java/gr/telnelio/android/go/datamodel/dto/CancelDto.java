/*
 * Carries the data for cancelling an order or some of its items: the order id, a list of item ids,
 * a reason and a shift. It also has public Boolean flags and a staff member that callers read and
 * write directly.
 */
package gr.telnelio.android.go.datamodel.dto;

import gr.telnelio.android.go.datamodel.Staff;

import java.util.List;

public class CancelDto {
	private int OrderId;
	private List<Integer> OrderItemId;
	private String Reason;
	private int ShiftId;
    /**
     * These flags are boxed Booleans, so each is null until assigned. Readers must handle null as
     * well as true and false.
     */
    public Boolean IsReturn;
    public Boolean ProcessCanceled;
    public Boolean DoNothing;
    public Boolean SelfDelivery;
    public Boolean CancelInvoices;
    public Boolean CancelOrder;
    public Staff StaffCanceled;

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public List<Integer> getOrderItemId() {
		return OrderItemId;
	}

	public void setOrderItemId(List<Integer> items) {
		OrderItemId = items;
	}

	public int getShiftId() {
		return ShiftId;
	}

	public void setShiftId(int shiftId) {
		ShiftId = shiftId;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String reason) {
		Reason = reason;
	}
}
