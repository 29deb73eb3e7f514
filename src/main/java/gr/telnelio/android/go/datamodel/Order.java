/*
 * Holds an order as an id, its list of items, its table, an integer state and the owning shift id,
 * all set through plain accessors. Its clone makes a shallow copy.
 */
package gr.telnelio.android.go.datamodel;

import java.util.List;

public class Order implements Cloneable
{
    private int Id;
    private List<OrderItem> OrderItems;
    private Table Table;
    private int State;
    private int ShiftId;

    public Order()
    {

    }

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public List<OrderItem> getOrderItems()
    {
        return OrderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems)
    {
        OrderItems = orderItems;
    }

    public Table getTable()
    {
        return Table;
    }

    public void setTable(Table table)
    {
        Table = table;
    }

    public int getState()
    {
        return State;
    }

    public void setState(int state)
    {
        State = state;
    }

    public int getShiftId()
    {
        return ShiftId;
    }

    public void setShiftId(int shiftId)
    {
        ShiftId = shiftId;
    }

    /**
     * Object.clone copies fields one by one, so the copy gets its own Id, State and ShiftId. The
     * OrderItems list and the Table are shared with the original, so adding an item through the
     * clone also changes the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
