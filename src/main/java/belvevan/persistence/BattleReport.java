package belvevan.persistence;

/**
 * A stored battle report. The data is either the game's JSON document or a pasted text report.
 * The attacker may hold several names (alliance attack).
 */
public class BattleReport extends Report<BattleReport> implements Notable<BattleReport>
{
	private String	attacker;
	private String	defender;

	@Override
	public void update(BattleReport other)
	{
		// Report.update copies the shared fields and applies the flag and notes rules.
		super.update(other);
		attacker = other.getAttacker();
		defender = other.getDefender();
	}

	public String getAttacker()
	{
		return attacker;
	}

	public void setAttacker(String attacker)
	{
		this.attacker = attacker;
	}

	public String getDefender()
	{
		return defender;
	}

	public void setDefender(String defender)
	{
		this.defender = defender;
	}

	/**
	 * True when the data is a JSON document rather than a pasted text report.
	 */
	public boolean isJSONData()
	{
		// Leading whitespace is ignored, so " {...}" counts as JSON; null data counts as a text
		// report.
		return getData() != null && getData().trim().startsWith("{");
	}
}
