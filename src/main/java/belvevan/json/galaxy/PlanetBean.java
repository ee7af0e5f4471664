/*
 * Holds one planet slot of a galaxy overview as plain properties whose setters store values
 * unchanged. The two flags read false and the debris field stays null until set.
 */
package belvevan.json.galaxy;

/**
 * One planet slot of a galaxy overview; coords is the text "g:s:p" and user is null for an unowned
 * slot.
 */
public class PlanetBean
{
    /**
     * This class never splits or checks the text, so a malformed value passes through unnoticed.
     */
    private String           coords;
    private String           name;
    private UserBean         user;
    private boolean          isEventPlanet;
    private boolean          hasAstro;
    private RubbleFieldBean  rubblefield;

    public String getCoords()
    {
        return coords;
    }

    public void setCoords(String coords)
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

    public UserBean getUser()
    {
        return user;
    }

    public void setUser(UserBean user)
    {
        this.user = user;
    }

    /**
     * Named isIsEventPlanet because the field itself starts with is; renaming the getter or setter
     * changes the bean property name derived from them.
     */
    public boolean isIsEventPlanet()
    {
        return isEventPlanet;
    }

    public void setIsEventPlanet(boolean isEventPlanet)
    {
        this.isEventPlanet = isEventPlanet;
    }

    public boolean isHasAstro()
    {
        return hasAstro;
    }

    public void setHasAstro(boolean hasAstro)
    {
        this.hasAstro = hasAstro;
    }

    public RubbleFieldBean getRubblefield()
    {
        return rubblefield;
    }

    public void setRubblefield(RubbleFieldBean rubblefield)
    {
        this.rubblefield = rubblefield;
    }
}
