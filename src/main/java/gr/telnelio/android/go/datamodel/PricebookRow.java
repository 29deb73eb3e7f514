/*
 * Links a product id to a pricebook id and gives the price the product has in that pricebook. It
 * is serializable so that it can travel inside a serialized Product.
 */
package gr.telnelio.android.go.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;

public class PricebookRow implements Serializable {

    /**
     * Stays null until set, so readers must check it before doing arithmetic.
     */
    private BigDecimal Price;
    private int PricebookId;
    private int ProductId;

    public PricebookRow() {

    }

    public BigDecimal getPrice() {
        return Price;
    }

    public void setPrice(BigDecimal price) {
        Price = price;
    }

    public int getPricebookId() {
        return PricebookId;
    }

    public void setPricebookId(int pricebookId) {
        PricebookId = pricebookId;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }
}
