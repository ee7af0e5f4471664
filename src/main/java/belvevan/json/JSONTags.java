package belvevan.json;

/**
 * sonstige Json-Tags, die an mehreren Stellen benötigt werden.
 */
public class JSONTags
{
    /**
     * Report type identifiers that mark which kind of report a JSON document carries; shared by
     * several readers.
     */
    public static final String reportType_GalaxyOverview    = "galaxy-overview";
    public static final String reportType_PlanetOverview    = "planet-overview";
    public static final String reportType_SpyReport         = "spy-report";
    public static final String reportType_BattleReport      = "battle-report";
}
