/*
 * A Report typed on itself that also implements Notable; it declares no members, so Notable's
 * methods come from Report or above.
 */
package belvevan.persistence;

public class SpyReport
	extends Report<SpyReport>
	implements Notable<SpyReport>
{

}
