/*
 * Two-value enum that tells a moon apart from a planet.
 */
package belvevan.json;

public enum PlanetType
{
    MOON, PLANET;
}
