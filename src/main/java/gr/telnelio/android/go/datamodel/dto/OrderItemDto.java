/*
 * Describes one order line: ids for the item, its order, its product and its pricebook, money
 * values as BigDecimal, a quantity, flags, a receipt number and preference entries. Accessors read
 * and write fields directly with no validation or rounding.
 */
package gr.telnelio.android.go.datamodel.dto;

import java.math.BigDecimal;
import java.util.List;

public class OrderItemDto {
	private int Id;
	private int OrderId;
	private int ProductId;
	private List<OrderItemPreferenceDto> Preferences;
	/**
	 * Price, TaxRate, Discount and Quantity are null until set, so any arithmetic on them must
	 * check for null first.
	 */
	private BigDecimal Price;
	private BigDecimal TaxRate;
	private BigDecimal Discount;
	private boolean Paid;
	/**
	 * Boxed, unlike the other int fields, so it can be null when no receipt has been given.
	 * Unboxing a null here throws NullPointerException.
	 */
	private Integer Receipt;
	private boolean Printed;
	private BigDecimal Quantity;
	private int PricebookId;
	/**
	 * Starts as an empty string rather than null, but setCustomComment accepts null and stores it.
	 */
	private String CustomComment = "";

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}

	public List<OrderItemPreferenceDto> getPreferences() {
		return Preferences;
	}

	public void setPreferences(List<OrderItemPreferenceDto> preferences) {
		Preferences = preferences;
	}

	public BigDecimal getPrice() {
		return Price;
	}

	public void setPrice(BigDecimal price) {
		Price = price;
	}

	public BigDecimal getTaxRate() {
		return TaxRate;
	}

	public void setTaxRate(BigDecimal taxRate) {
		TaxRate = taxRate;
	}

	public boolean isPaid() {
		return Paid;
	}

	public void setPaid(boolean paid) {
		Paid = paid;
	}

	public Integer getReceipt() {
		return Receipt;
	}

	public void setReceipt(Integer receipt) {
		Receipt = receipt;
	}

	public boolean isPrinted() {
		return Printed;
	}

	public void setPrinted(boolean printed) {
		Printed = printed;
	}

	public BigDecimal getQuantity() {
		return Quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		Quantity = quantity;
	}

	public BigDecimal getDiscount() {
		return Discount;
	}

	public void setDiscount(BigDecimal discount) {
		Discount = discount;
	}

	public String getCustomComment() {
		return CustomComment;
	}

	public void setCustomComment(String customComment) {
		CustomComment = customComment;
	}

	public int getPricebookId() {
		return PricebookId;
	}

	public void setPricebookId(int pricebookId) {
		this.PricebookId = pricebookId;
	}
}
