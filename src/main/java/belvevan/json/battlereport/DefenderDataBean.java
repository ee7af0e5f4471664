/*
 * Bean that pairs a name with two long counts, amountBefore and amountAfter. FirstStrikeBean keeps
 * these beans as the values of its defenderdata map, keyed by String.
 */
package belvevan.json.battlereport;

public class DefenderDataBean
{
    private String  name;
    /**
     * Both counts are primitive longs, so an unset count reads as 0, never null.
     */
    private long    amountBefore;
    private long    amountAfter;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getAmountBefore()
    {
        return amountBefore;
    }

    public void setAmountBefore(long amountBefore)
    {
        this.amountBefore = amountBefore;
    }

    public long getAmountAfter()
    {
        return amountAfter;
    }

    public void setAmountAfter(long amountAfter)
    {
        this.amountAfter = amountAfter;
    }
}
