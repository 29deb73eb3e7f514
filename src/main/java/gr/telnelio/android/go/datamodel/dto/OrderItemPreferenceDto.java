package gr.telnelio.android.go.datamodel.dto;

/**
 * An option of an order item as the server takes it: the preference by id.
 */
public class OrderItemPreferenceDto
{
    private int PreferenceId;
    private int Quantity;

    public OrderItemPreferenceDto()
    {

    }

    public int getPreferenceId()
    {
        return PreferenceId;
    }

    public void setPreferenceId(int preferenceId)
    {
        PreferenceId = preferenceId;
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
