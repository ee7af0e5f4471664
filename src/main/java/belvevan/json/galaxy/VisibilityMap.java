/*
 * Insertion-ordered map from String keys to PlanetVisibility values that adds no behavior.
 */
package belvevan.json.galaxy;

import java.util.LinkedHashMap;

public class VisibilityMap extends LinkedHashMap<String, PlanetVisibility>
{
    private static final long serialVersionUID = 2729297405293875686L;

}
