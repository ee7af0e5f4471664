package belvevan.json.battlereport;

/**
 * One unit type of a battle side in a round; the level holds the unit count.
 */
public class CombatantBean
{
    private String  name;
    /**
     * Holds the unit count, not a level. As a long, counts above 2^31 - 1 still fit.
     */
    private long    level;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getLevel()
    {
        return level;
    }

    public void setLevel(long level)
    {
        this.level = level;
    }
}
