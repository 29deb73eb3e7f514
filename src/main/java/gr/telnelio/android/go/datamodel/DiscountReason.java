package gr.telnelio.android.go.datamodel;

import java.math.BigDecimal;

/**
 * A discount to pick: a fixed amount, or a fraction when it is a percentage.
 */
public class DiscountReason
{
    private int Id;
    private String Reason;
    private BigDecimal Amount;
    private boolean IsPercentage;

    public DiscountReason()
    {

    }

    public int getId()
    {
        return Id;
    }

    public String getReason()
    {
        return Reason;
    }

    public BigDecimal getAmount()
    {
        return Amount;
    }

    public boolean isPercentage()
    {
        return IsPercentage;
    }
}
