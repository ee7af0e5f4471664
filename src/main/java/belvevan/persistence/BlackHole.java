package belvevan.persistence;

import java.io.IOException;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.jr.ob.JSON;

import belvevan.components.Ship;

/**
 * The black hole of a system, stored at slot 0 of the system. The ships needed to attack it are
 * stored as a JSON object keyed by ship name, e.g. {"smallFighter":12}.
 */
public class BlackHole extends DbObject<BlackHole>
{
	private Long			account;
	private int				position;
	private long			updateTime;
	private boolean			setup;
	private int				level;
	private boolean			attacked;
	private long			upgradeTime;
	private long			power;
	private long			spice;
	private long			emblems;
	private long			stars;
	/**
	 * EnumMap iterates in declaration order of Ship, which fixes the key order of the JSON output.
	 */
	private Map<Ship, Long>	ships	= new EnumMap<Ship, Long>(Ship.class);

	/**
	 * Takes over every field of other.
	 */
	@Override
	public void update(BlackHole other)
	{
		account = other.getAccount();
		position = other.getPosition();
		updateTime = other.getUpdateTime();
		setup = other.isSetup();
		level = other.getLevel();
		attacked = other.isAttacked();
		upgradeTime = other.getUpgradeTime();
		power = other.getPower();
		spice = other.getSpice();
		emblems = other.getEmblems();
		stars = other.getStars();
		// Goes through setShips, so this object gets its own copy rather than sharing other's map.
		setShips(other.getShips());
	}

	public Long getAccount()
	{
		return account;
	}

	public void setAccount(Long account)
	{
		this.account = account;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public boolean isSetup()
	{
		return setup;
	}

	public void setSetup(boolean setup)
	{
		this.setup = setup;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isAttacked()
	{
		return attacked;
	}

	public void setAttacked(boolean attacked)
	{
		this.attacked = attacked;
	}

	public long getUpgradeTime()
	{
		return upgradeTime;
	}

	public void setUpgradeTime(long upgradeTime)
	{
		this.upgradeTime = upgradeTime;
	}

	public long getPower()
	{
		return power;
	}

	public void setPower(long power)
	{
		this.power = power;
	}

	public long getSpice()
	{
		return spice;
	}

	public void setSpice(long spice)
	{
		this.spice = spice;
	}

	public long getEmblems()
	{
		return emblems;
	}

	public void setEmblems(long emblems)
	{
		this.emblems = emblems;
	}

	public long getStars()
	{
		return stars;
	}

	public void setStars(long stars)
	{
		this.stars = stars;
	}

	/**
	 * Ship counts, never null.
	 */
	public Map<Ship, Long> getShips()
	{
		return ships;
	}

	/**
	 * Keeps a copy of the given counts; null clears them.
	 */
	public void setShips(Map<Ship, Long> ships)
	{
		// A fresh map, so later changes to the caller's map do not reach this object; null yields
		// an empty map and keeps getShips non-null.
		Map<Ship, Long> copy = new EnumMap<Ship, Long>(Ship.class);
		if (ships != null)
			copy.putAll(ships);
		this.ships = copy;
	}

	/**
	 * The ship counts as a JSON object keyed by ship name.
	 */
	public String getShipsAsJson()
	{
		// LinkedHashMap keeps the enum order, so equal counts always give the same text.
		Map<String, Long> named = new LinkedHashMap<String, Long>();
		for (Map.Entry<Ship, Long> entry : ships.entrySet())
			named.put(entry.getKey().name(), entry.getValue());
		try
		{
			return JSON.std.asString(named);
		}
		catch (IOException e)
		{
			// Turned into an unchecked exception so callers need not handle IOException.
			throw new IllegalStateException("cannot write ships as JSON", e);
		}
	}

	/**
	 * Reads the counts written by getShipsAsJson. Null or blank text gives no ships; unknown ship
	 * names and unreadable text are ignored.
	 */
	public void setShips(String json)
	{
		Map<Ship, Long> parsed = new EnumMap<Ship, Long>(Ship.class);
		if (json != null && json.trim().length() > 0)
		{
			try
			{
				for (Map.Entry<String, Object> entry : JSON.std.mapFrom(json).entrySet())
				{
					// Strings, nulls and nested values are skipped; fractions are cut by
					// longValue, e.g. 12.7 becomes 12.
					if (entry.getValue() instanceof Number)
					{
						try
						{
							// valueOf is case-sensitive, so a key must match the constant name
							// exactly, as getShipsAsJson writes it.
							parsed.put(Ship.valueOf(entry.getKey()), ((Number) entry.getValue()).longValue());
						}
						catch (IllegalArgumentException e)
						{
							// unknown ship name
						}
					}
				}
			}
			catch (IOException e)
			{
				// A parse failure leaves the new map empty, so unreadable text clears the counts.
				e.printStackTrace();
			}
		}
		// The previous counts are always replaced, even when the text yields no entries.
		ships = parsed;
	}
}
