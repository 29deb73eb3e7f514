package gr.telnelio.android.go.datamodel;

/**
 * A table of the restaurant, in one table category.
 */
public class Table
{
    private int Id;
    private String Name;
    private int CategoryId;

    public Table()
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

    public void setName(String name)
    {
        Name = name;
    }

    public int getCategoryId()
    {
        return CategoryId;
    }
}
