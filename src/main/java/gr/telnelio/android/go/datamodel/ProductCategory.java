package gr.telnelio.android.go.datamodel;

import java.io.Serializable;
import java.util.List;

/**
 * A product category; the service joins its products into it.
 */
public class ProductCategory implements Serializable
{
    private int Id;
    private String Name;
    private List<Product> Products;

    public ProductCategory()
    {

    }

    public int getId()
    {
        return Id;
    }

    public String getName()
    {
        return Name;
    }

    public List<Product> getProducts()
    {
        return Products;
    }

    public void setProducts(List<Product> products)
    {
        Products = products;
    }

    /**
     * Lists show the name.
     */
    @Override
    public String toString()
    {
        return getName();
    }
}
