/*
 * Describes a sellable product: its name, category, base, takeout and delivery prices, tax rate,
 * display order, quantity, colour, whether it is sold by weight, and its preference groups.
 * References such as the category and tax rate are stored both as an id and as a nested object,
 * and these are set independently. Per-pricebook prices come as a list of PricebookRow entries
 * that match the product by id. Fields are capitalized, to match equally named data keys under
 * default reflection-based mapping.
 */
package gr.telnelio.android.go.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Java serialization of a Product also writes its category, tax rate, pricebook rows and
 * preference groups, so each of those types must be serializable.
 */
public class Product implements Serializable
{
    private int Id;
    private String Name;
    private int CategoryId;
    /**
     * The id and the nested category are separate fields, and changing one does not update the
     * other.
     */
    private ProductCategory Category;
    private BigDecimal Price;
    private BigDecimal PriceTakeout;
    private BigDecimal PriceDelivery;
    /**
     * Public and without accessors, so it is read and written directly, and it is not tied to
     * Price in this class.
     */
    public BigDecimal ShowPrice;
    private int TaxRateId;
    private TaxRate TaxRate;
    /**
     * Holds one row for each pricebook that prices this product, and is null until set.
     */
    private List<PricebookRow> PricebooksPrices;
    private int Order;
    private int Quantity;
    private short Color;
    private boolean HasWeight;
    private List<PreferenceGroup> PreferencesGroups;

    public Product()
    {

    }

    /**
     * Returns the name itself, so it yields null when no name is set.
     */
    @Override
    public String toString()
    {
        return getName();
    }

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public BigDecimal getPrice()
    {
        return Price;
    }

    public void setPrice(BigDecimal price)
    {
        Price = price;
    }

    public BigDecimal getPriceTakeout()
    {
        return PriceTakeout;
    }

    public void setPriceTakeout(BigDecimal priceTakeout)
    {
        PriceTakeout = priceTakeout;
    }

    public BigDecimal getPriceDelivery()
    {
        return PriceDelivery;
    }

    public void setPriceDelivery(BigDecimal priceDelivery)
    {
        PriceDelivery = priceDelivery;
    }

    public int getTaxRateId()
    {
        return TaxRateId;
    }

    public void setTaxRateId(int taxRateId)
    {
        TaxRateId = taxRateId;
    }

    public int getCategoryId()
    {
        return CategoryId;
    }

    public void setCategoryId(int categoryId)
    {
        CategoryId = categoryId;
    }

    public int getOrder()
    {
        return Order;
    }

    public void setOrder(int order)
    {
        Order = order;
    }

    public int getQuantity()
    {
        return Quantity;
    }

    public void setQuantity(int quantity)
    {
        Quantity = quantity;
    }

    public List<PricebookRow> getPricebooksPrices()
    {
        return PricebooksPrices;
    }

    public void setPricebooksPrices(List<PricebookRow> pricebooksPrices)
    {
        PricebooksPrices = pricebooksPrices;
    }

    public short getColor()
    {
        return Color;
    }

    public void setColor(short color)
    {
        Color = color;
    }

    public boolean isHasWeight()
    {
        return HasWeight;
    }

    public void setHasWeight(boolean hasWeight)
    {
        HasWeight = hasWeight;
    }

    public List<PreferenceGroup> getPreferencesGroups()
    {
        return PreferencesGroups;
    }

    public void setPreferencesGroups(List<PreferenceGroup> preferencesGroups)
    {
        PreferencesGroups = preferencesGroups;
    }

    public ProductCategory getCategory()
    {
        return Category;
    }

    public void setCategory(ProductCategory category)
    {
        Category = category;
    }

    public TaxRate getTaxRate()
    {
        return TaxRate;
    }

    public void setTaxRate(TaxRate taxRate)
    {
        TaxRate = taxRate;
    }
}
