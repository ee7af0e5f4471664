/*
 * Bean of long ranking figures: four category scores (buildings, ships, research, achievement), a
 * total, and a place and development value for the total and for each category. Each value is
 * stored and returned unchanged. Nothing here derives total from the category scores or checks
 * that they agree, so a caller that needs them consistent must set them consistently.
 */
package belvevan.json.galaxy;

public class RankingBean
{
    private long    buildings;
    private long    ships;
    private long    research;
    private long    achievement;
    private long    total;
    /**
     * Place and development fields come in pairs, one pair for total and one for each category.
     * For example, placeBuilding and DevelopmentBuilding belong to buildings. The pair names use
     * the singular Building and Ship, while the score fields use buildings and ships.
     */
    private long    placeTotal;
    /**
     * The Development fields begin with a capital letter, while their setter parameters begin with
     * a lower-case d. Because the two names differ in case, those setters can assign without this.
     */
    private long    DevelopmentTotal;
    private long    placeBuilding;
    private long    DevelopmentBuilding;
    private long    placeShip;
    private long    DevelopmentShip;
    private long    placeResearch;
    private long    DevelopmentResearch;
    private long    placeAchievement;
    private long    DevelopmentAchievement;

    public long getBuildings()
    {
        return buildings;
    }

    public void setBuildings(long buildings)
    {
        this.buildings = buildings;
    }

    public long getShips()
    {
        return ships;
    }

    public void setShips(long ships)
    {
        this.ships = ships;
    }

    public long getResearch()
    {
        return research;
    }

    public void setResearch(long research)
    {
        this.research = research;
    }

    public long getAchievement()
    {
        return achievement;
    }

    public void setAchievement(long achievement)
    {
        this.achievement = achievement;
    }

    public long getTotal()
    {
        return total;
    }

    public void setTotal(long total)
    {
        this.total = total;
    }

    public long getPlaceTotal()
    {
        return placeTotal;
    }

    public void setPlaceTotal(long placeTotal)
    {
        this.placeTotal = placeTotal;
    }

    public long getDevelopmentTotal()
    {
        return DevelopmentTotal;
    }

    public void setDevelopmentTotal(long developmentTotal)
    {
        // This assignment reaches the field only because its name differs in case from the
        // parameter. If the field were renamed to developmentTotal and this line left unchanged,
        // the parameter would be assigned to itself and the field would stay 0.
        DevelopmentTotal = developmentTotal;
    }

    public long getPlaceBuilding()
    {
        return placeBuilding;
    }

    public void setPlaceBuilding(long placeBuilding)
    {
        this.placeBuilding = placeBuilding;
    }

    public long getDevelopmentBuilding()
    {
        return DevelopmentBuilding;
    }

    public void setDevelopmentBuilding(long developmentBuilding)
    {
        DevelopmentBuilding = developmentBuilding;
    }

    public long getPlaceShip()
    {
        return placeShip;
    }

    public void setPlaceShip(long placeShip)
    {
        this.placeShip = placeShip;
    }

    public long getDevelopmentShip()
    {
        return DevelopmentShip;
    }

    public void setDevelopmentShip(long developmentShip)
    {
        DevelopmentShip = developmentShip;
    }

    public long getPlaceResearch()
    {
        return placeResearch;
    }

    public void setPlaceResearch(long placeResearch)
    {
        this.placeResearch = placeResearch;
    }

    public long getDevelopmentResearch()
    {
        return DevelopmentResearch;
    }

    public void setDevelopmentResearch(long developmentResearch)
    {
        DevelopmentResearch = developmentResearch;
    }

    public long getPlaceAchievement()
    {
        return placeAchievement;
    }

    public void setPlaceAchievement(long placeAchievement)
    {
        this.placeAchievement = placeAchievement;
    }

    public long getDevelopmentAchievement()
    {
        return DevelopmentAchievement;
    }

    public void setDevelopmentAchievement(long developmentAchievement)
    {
        DevelopmentAchievement = developmentAchievement;
    }
}
