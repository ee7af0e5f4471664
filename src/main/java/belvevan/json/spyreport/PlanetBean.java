/*
 * Holds a spied planet as plain properties whose getters return the stored objects and whose
 * setters keep the given values unchanged, with no checks or copies. Apart from coords, which
 * reads 0 until set, every property stays null until set, so missing sections of a report arrive
 * here as null.
 */
package belvevan.json.spyreport;

import java.util.List;
import java.util.Map;

import belvevan.json.PlanetType;

/**
 * Spied planet: position id, name and type, resources (iron, metal, kryptonite, spice), building and
 * research levels keyed by id, ship and defense counts keyed by id, and the teleporter.
 */
public class PlanetBean
{
    private int                coords;
    private String             name;
    private PlanetType         type;
    /**
     * Indexed by position in the order given in the class comment; this class does not check that
     * all four entries are present.
     */
    private List<Long>         resources;
    private LevelMap           buildings;
    private LevelMap           researches;
    /**
     * Counts are boxed Longs, so a key mapped to null fails when unboxed to a long.
     */
    private Map<String, Long>  ships;
    private Map<String, Long>  defense;
    private TeleporterBean     teleporter;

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

    /**
     * Returns the stored list itself, so changes by a caller alter this bean.
     */
    public List<Long> getResources()
    {
        return resources;
    }

    public void setResources(List<Long> resources)
    {
        this.resources = resources;
    }

    public LevelMap getBuildings()
    {
        return buildings;
    }

    public void setBuildings(LevelMap buildings)
    {
        this.buildings = buildings;
    }

    public LevelMap getResearches()
    {
        return researches;
    }

    public void setResearches(LevelMap researches)
    {
        this.researches = researches;
    }

    public Map<String, Long> getShips()
    {
        return ships;
    }

    public void setShips(Map<String, Long> ships)
    {
        this.ships = ships;
    }

    public Map<String, Long> getDefense()
    {
        return defense;
    }

    public void setDefense(Map<String, Long> defense)
    {
        this.defense = defense;
    }

    public TeleporterBean getTeleporter()
    {
        return teleporter;
    }

    public void setTeleporter(TeleporterBean teleporter)
    {
        this.teleporter = teleporter;
    }
}
