/*
 * Holds a player's alliance as three plain properties; setters store values unchanged, so an
 * absent id reads as 0 and an absent name or tag as null.
 */
package belvevan.json.galaxy;

/**
 * Alliance of a player: game id, name and tag.
 */
public class AllianceBean
{
    private long    id;
    private String  name;
    private String  tag;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }
}
