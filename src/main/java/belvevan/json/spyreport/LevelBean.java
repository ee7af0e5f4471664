/*
 * Pairs a name with a long level, both stored unchanged by their setters; the level reads 0 until
 * set.
 */
package belvevan.json.spyreport;

/**
 * Name and level of one building or research.
 */
public class LevelBean
{
    private String  name;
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
