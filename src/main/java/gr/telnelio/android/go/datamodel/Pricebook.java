package gr.telnelio.android.go.datamodel;

/**
 * A catalogue of prices; products list their price in it as pricebook rows.
 */
public class Pricebook
{
    private int Id;
    private String Name;

    public Pricebook()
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

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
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
