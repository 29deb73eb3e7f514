package gr.telnelio.android.go.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A tax rate, as a fraction (0.24 for 24%).
 */
public class TaxRate implements Serializable
{
    private BigDecimal Rate;

    public TaxRate()
    {

    }

    public BigDecimal getRate()
    {
        return Rate;
    }
}
