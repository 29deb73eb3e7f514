package gr.telnelio.android.go.datamodel;

import java.util.List;

/**
 * A group of tables; the service joins its tables into it.
 */
public class TableCategory
{
    private int Id;
    private List<Table> Tables;

    public TableCategory()
    {

    }

    public int getId()
    {
        return Id;
    }

    public void setTables(List<Table> tables)
    {
        Tables = tables;
    }
}
