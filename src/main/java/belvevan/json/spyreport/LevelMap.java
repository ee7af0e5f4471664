/*
 * Insertion-ordered map from String keys to LevelBean values that adds no behavior.
 */
package belvevan.json.spyreport;

import java.util.LinkedHashMap;

public class LevelMap extends LinkedHashMap<String, LevelBean>
{
    private static final long serialVersionUID = -1073180437836376021L;

}
