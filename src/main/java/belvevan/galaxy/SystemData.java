package belvevan.galaxy;

import belvevan.components.Flavor;
import belvevan.components.PlanetData;
import belvevan.components.Position;

/**
 * STAND-IN for the game's layout data: the real planet positions, temperatures and visible slots of
 * each system are not part of this code. This class computes a plain deterministic layout instead:
 * the sun near the centre of the 805x630 view and the 16 slots on a spiral around it, slot 1
 * innermost and hottest, slot 16 outermost and coldest. The same layout serves every system; for
 * flavors with missing planets a few slots per system, chosen from a hash of the coordinates, do not
 * exist.
 * Coordinates are image pixels: the view centres a planet at (x+20, y+15) and the sun at (x+20, y-5).
 */
public final class SystemData
{
    private static final int slots = 16;

    // screen centre of the sun
    private static final int centerX = 402;
    private static final int centerY = 315;

    /**
     * The view draws the sun at (x+20, y-5), so these offsets put its centre at (402, 315).
     */
    private static final PlanetData sun = new PlanetData(centerX - 20, centerY + 5, 5500);

    /** Outside the view, for slots that do not exist. */
    private static final int outside = -1000;

    /**
     * Indexed by slot number 1-16. Index 0 stays null, so callers must check the range first, as
     * getPlanetData does.
     */
    private static final PlanetData[] planets = new PlanetData[slots + 1];

    static
    {
        for (int p = 1; p <= slots; p++)
        {
            // 1.5 turns clockwise from the lower left, radii growing from 190x130 to 370x255; this
            // keeps the name labels below the planets apart
            double theta = Math.toRadians(135) + (p - 1) * (3 * Math.PI / slots);
            double rx = 190 + (p - 1) * 12;
            // The int (p - 1) * 25 is divided by the double 3.0, so slot 2 gets 138.33; an int
            // division would give 138.
            double ry = 130 + (p - 1) * 25 / 3.0;
            // Subtracting 20 here and 15 below undoes the view's centring offset, so the planet's
            // centre lands on the spiral point.
            int x = (int) Math.round(centerX + rx * Math.cos(theta)) - 20;
            int y = (int) Math.round(centerY + ry * Math.sin(theta)) - 15;
            // Falls from 120 at slot 1 to 120 - 15 * 14 = -90 at slot 16.
            int temperature = 120 - (p - 1) * 14;
            planets[p] = new PlanetData(x, y, temperature);
        }
    }

    private SystemData()
    {
    }

    /**
     * @return the layout of the position's slot; a slot that does not exist lies outside the view
     * but keeps its temperature
     */
    public static PlanetData getPlanetData(Flavor flavor, Position position)
    {
        int p = position.getPlanet();
        // An out-of-range slot gets a point outside the view and temperature 0. This check also
        // keeps index 0 of planets from being read.
        if (p < 1 || p > slots)
        {
            return new PlanetData(outside, outside, 0);
        }
        PlanetData data = planets[p];
        if (!exists(flavor, position.getGalaxy(), position.getSystem(), p))
        {
            // A new object is returned so the shared array entry stays unchanged.
            data = new PlanetData(outside, outside, data.getTemperature());
        }
        return data;
    }

    /**
     * @return the sun of the position's system; the slot is ignored
     */
    public static PlanetData getSunData(Flavor flavor, Position position)
    {
        return sun;
    }

    /**
     * @return the existing slots 1-16 of the position's system, ascending
     */
    public static PositionSet getVisiblePlanets(Flavor flavor, Position position)
    {
        PositionSet result = new PositionSet();
        for (int p = 1; p <= slots; p++)
        {
            if (exists(flavor, position.getGalaxy(), position.getSystem(), p))
            {
                result.add(new Position(position.getGalaxy(), position.getSystem(), p));
            }
        }
        return result;
    }

    /**
     * About one slot in nine is missing in flavors with missing planets.
     */
    private static boolean exists(Flavor flavor, int galaxy, int system, int planet)
    {
        if (!flavor.hasMissingPlanets())
        {
            return true;
        }
        // Multiplication binds tighter than ^. Int overflow only wraps, which is harmless for a
        // hash.
        int hash = galaxy * 73856093 ^ system * 19349663 ^ planet * 83492791;
        // floorMod stays in 0..8 even for a negative hash, where % could give a negative
        // remainder. The same coordinates always give the same answer, so getPlanetData and
        // getVisiblePlanets agree.
        return Math.floorMod(hash, 9) != 0;
    }
}
