package belvevan.json.battlereport;

import belvevan.json.PlanetType;

/**
 * Start or destination planet of a battle; coords is the numeric position id.
 */
public class PlanetBean
{
    /**
     * A numeric position id, unlike the "g:s:p" text in the galaxy PlanetBean. It stays 0 when
     * absent.
     */
    private int         coords;
    private String      name;
    private PlanetType  type;

    public int getCoords()
    {
        return coords;
    }

    public void setCoords(int coords)
    {
        this.coords = coords;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public PlanetType getType()
    {
        return type;
    }

    public void setType(PlanetType type)
    {
        this.type = type;
    }
}
