package belvevan.galaxy;

import java.util.ArrayList;

import belvevan.components.Position;

/**
 * Ordered list of positions. Duplicates are not prevented.
 */
public class PositionSet extends ArrayList<Position>
{
	private static final long serialVersionUID = -5521722375228528571L;

	/**
	 * An empty PositionSet.
	 */
	public PositionSet()
	{
		super();
	}
	
	
	/**
	 * Creates a new PositionSet holding planets 1 to 16 of the given
	 * galaxy and system.
	 * 
	 * @param galaxy the galaxy
	 * @param system the system
	 */
	public PositionSet(int galaxy, int system)
	{
		// Planet slots run 1 to 16. Slot 0, the black hole, is not included.
		for (int p=1; p<=16; p++)
			add(new Position(galaxy, system, p));
	}
}
