/*
 * Holds three reward amounts as plain long properties; setters store any value, negatives
 * included, and each amount reads 0 until set, so absent and zero rewards look alike.
 */
package belvevan.json.galaxy;

/**
 * Rewards of a black hole.
 */
public class RewardsBean
{
    private long  spice;
    private long  stars;
    private long  emblems;

    public long getSpice()
    {
        return spice;
    }

    public void setSpice(long spice)
    {
        this.spice = spice;
    }

    public long getStars()
    {
        return stars;
    }

    public void setStars(long stars)
    {
        this.stars = stars;
    }

    public long getEmblems()
    {
        return emblems;
    }

    public void setEmblems(long emblems)
    {
        this.emblems = emblems;
    }
}
