package belvevan.json.galaxy;

import java.util.LinkedHashMap;
import java.util.Map;

import belvevan.json.InfoBean;

/**
 * Galaxy overview document of one system: header info (ts in epoch milliseconds), position, black
 * hole (null if none) and the planet slots keyed by slot number.
 */
public class GalaxyBean
{
    private InfoBean                 info;
    private PositionBean             position;
    private BlackHoleBean            hole;
    /**
     * Starts as an empty LinkedHashMap, so a document without planets gives an empty map in
     * insertion order rather than null. setPlanets may still store null.
     */
    private Map<String, PlanetBean>  planets = new LinkedHashMap<String, PlanetBean>();
    /**
     * Stays null when the document has no visibility.
     */
    private VisibilityMap            visibility;

    public InfoBean getInfo()
    {
        return info;
    }

    public void setInfo(InfoBean info)
    {
        this.info = info;
    }

    public PositionBean getPosition()
    {
        return position;
    }

    public void setPosition(PositionBean position)
    {
        this.position = position;
    }

    public BlackHoleBean getHole()
    {
        return hole;
    }

    public void setHole(BlackHoleBean hole)
    {
        this.hole = hole;
    }

    public Map<String, PlanetBean> getPlanets()
    {
        return planets;
    }

    public void setPlanets(Map<String, PlanetBean> planets)
    {
        this.planets = planets;
    }

    public VisibilityMap getVisibility()
    {
        return visibility;
    }

    public void setVisibility(VisibilityMap visibility)
    {
        this.visibility = visibility;
    }
}
