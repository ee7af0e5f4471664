/*
 * Holds a galaxy and a system number as two plain int properties; setters take any value, and both
 * read 0 until set.
 */
package belvevan.json.galaxy;

/**
 * Galaxy and system of a galaxy overview document.
 */
public class PositionBean
{
    private int  galaxy;
    private int  system;

    public int getGalaxy()
    {
        return galaxy;
    }

    public void setGalaxy(int galaxy)
    {
        this.galaxy = galaxy;
    }

    public int getSystem()
    {
        return system;
    }

    public void setSystem(int system)
    {
        this.system = system;
    }
}
