/*
 * Models one line of an order: a product with chosen preferences, a quantity, price, tax rate and
 * optional discount, plus payment, receipt and printing flags. The constructor gives new items a
 * quantity of one and empty preferences, while price, tax and discount stay null until set. A
 * cached preference text can be cleared so that it is rebuilt later.
 */
package gr.telnelio.android.go.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderItem
{
    private int Id;
    private int OrderId;
    private Product Product;
    private List<OrderItemPreference> Preferences;
    private BigDecimal Quantity;
    private BigDecimal TaxRate;
    private BigDecimal Price;
    private boolean Paid;
    /**
     * Receipt and Printed are boxed types, so they can be null when the value is unknown, unlike
     * the primitive Paid.
     */
    private Integer Receipt;
    private Boolean Printed;
    private BigDecimal Discount;
    private String preferencesText;
    private String CustomComment = "";
    private int PricebookId;

    /**
     * Quantity starts at 1 and Preferences as an empty list. Price, TaxRate and Discount remain
     * null, so reading price-based values before setPrice throws.
     */
    public OrderItem()
    {
        Preferences = new ArrayList<>();
        Quantity = new BigDecimal(1);
        preferencesText = "";
    }

    /**
     * An id of 0, the int default, marks an item with no assigned id.
     */
    public boolean IsNew()
    {
        return getId() == 0;
    }

    public String getPreferencesText()
    {
        return preferencesText;
    }

    /**
     * Sets the text to null, not an empty string, so getPreferencesText returns null until the
     * text is set again.
     */
    public void invalidatePreferencesText()
    {
        setPreferencesText(null);
    }

    protected BigDecimal Total()
    {
        return new BigDecimal(0);
    }

    /**
     * Shows the product's own text; this throws NullPointerException while no product is set.
     */
    @Override
    public String toString()
    {
        return getProduct().toString();
    }

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public int getOrderId()
    {
        return OrderId;
    }

    public void setOrderId(int orderId)
    {
        OrderId = orderId;
    }

    public Product getProduct()
    {
        return Product;
    }

    public void setProduct(Product product)
    {
        Product = product;
    }

    public List<OrderItemPreference> getPreferences()
    {
        return Preferences;
    }

    public void setPreferences(List<OrderItemPreference> preferences)
    {
        Preferences = preferences;
    }

    /**
     * Subtracts the discount only when one is set, e.g. price 5.00 with discount 1.50 gives 3.50.
     * This is a per-unit figure and is not multiplied by Quantity.
     */
    public BigDecimal getRealPrice()
    {
        return getDiscount() != null ? getPrice().subtract(getDiscount()) : getPrice();
    }

    public BigDecimal getPrice() { return Price; }

    public void setPrice(BigDecimal price)
    {
        Price = price;
    }

    public BigDecimal getTaxRate()
    {
        return TaxRate;
    }

    public void setTaxRate(BigDecimal taxRate)
    {
        TaxRate = taxRate;
    }

    public boolean isPaid()
    {
        return Paid;
    }

    public void setPaid(boolean paid)
    {
        Paid = paid;
    }

    public Integer getReceipt()
    {
        return Receipt;
    }

    public void setReceipt(Integer receipt)
    {
        Receipt = receipt;
    }

    public Boolean getPrinted()
    {
        return Printed;
    }

    public void setPrinted(Boolean printed)
    {
        Printed = printed;
    }

    public BigDecimal getQuantity()
    {
        return Quantity;
    }

    public void setQuantity(BigDecimal quantity)
    {
        Quantity = quantity;
    }

    public BigDecimal getDiscount()
    {
        return Discount;
    }

    public void setDiscount(BigDecimal discount)
    {
        Discount = discount;
    }

    public void setPreferencesText(String preferencesText)
    {
        this.preferencesText = preferencesText;
    }

    public String getCustomComment()
    {
        return CustomComment;
    }

    public void setCustomComment(String customComment)
    {
        CustomComment = customComment;
    }

    public int getPricebookId()
    {
        return PricebookId;
    }

    public void setPricebookId(int pricebookId)
    {
        PricebookId = pricebookId;
    }
}
