package belvevan.json.battlereport;

import java.util.List;

/**
 * Plundered resources in the order iron, metal, kryptonite, spice.
 */
public class StolenBean
{
    /**
     * Index 0 is iron and index 3 is spice. A shorter list lacks the later resources.
     */
    private List<Long>  resources;

    public List<Long> getResources()
    {
        return resources;
    }

    public void setResources(List<Long> resources)
    {
        this.resources = resources;
    }
}
