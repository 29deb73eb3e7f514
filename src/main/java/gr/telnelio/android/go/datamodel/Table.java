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

    public int getCategoryId()
    {
        return CategoryId;
    }

    public void setCategoryId(int categoryId)
    {
        CategoryId = categoryId;
    }
}
