package gr.telnelio.android.go.datamodel;

/**
 * An option taken on an order item, with how many times it is taken.
 */
public class OrderItemPreference
{
    private Preference Preference;
    private int Quantity;

    public OrderItemPreference()
    {

    }

    public Preference getPreference()
    {
        return Preference;
    }

    public void setPreference(Preference preference)
    {
        Preference = preference;
    }

    public int getQuantity()
    {
        return Quantity;
    }

    public void setQuantity(int quantity)
    {
        Quantity = quantity;
    }
}
