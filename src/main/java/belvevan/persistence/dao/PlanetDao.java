/*
 * Maps rows of the planet table to Planet objects and builds the statements that write them back,
 * on top of the generic BaseDao. Each lookup method prepares a forward-only, read-only statement,
 * binds the account and its filters, passes the result set to createDTO and then closes both.
 * createDTO shares an instance cache with the base class and loads each owner through PlayerDao.
 * The two minTimeByPosition methods read the updatetimes source and reduce its timestamps to a
 * single minimum or to one minimum per hundred positions.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvevan.components.Cost;
import belvevan.components.Status;
import belvevan.persistence.DatabaseFactory;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;

/**
 * Most queries bind an account ID first, and several take a LIKE pattern that is passed through
 * sqlSubstitute and then lowercased so that it can be compared with a LOWER(...) column.
 */
public class PlanetDao extends BaseDao<Planet> {

	public static final String table = "planet";

	/**
	 * Names the source that both minTimeByPosition methods read, but their SQL spells it out
	 * directly, so changing this constant alone does not change those queries.
	 */
	public static final String view = "updatetimes";
	
	public PlanetDao() {
		// Holds up to 10000 cached planets, keyed by database ID.
		super(10000);
	}

	private final String COUNTBYOWNERID = "SELECT COUNT(*) FROM planet WHERE OWNER = ?";
	
	/**
	 * Counts planets by owner ID across every account, because COUNTBYOWNERID has no ACCOUNT
	 * condition.
	 */
	public int countByOwnerId(long id) throws SQLException {
		PreparedStatement count = getConnection().prepareStatement(COUNTBYOWNERID);
		count.setLong(1, id);

		int records = 0;
		ResultSet rs = count.executeQuery();
		// COUNT(*) without GROUP BY yields exactly one row, so the 0 default applies only if that
		// row were missing.
		if (rs.next()) {
			records = rs.getInt(1);
		}

		rs.close();
		count.close();

		return records;
	}
	
	private final String COUNTBYSYSTEM = "SELECT COUNT(*) FROM planet WHERE ACCOUNT = ? AND POSITION >= ? AND POSITION <= ?";
	
	/**
	 * Both bounds are inclusive: start 100 and end 199 count positions 100 through 199 of the
	 * given account.
	 */
	public int count(Long account, int startPosition, int endPosition) throws SQLException {
		PreparedStatement count = getConnection().prepareStatement(COUNTBYSYSTEM, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		count.setLong(1, account);
		count.setInt(2, startPosition);
		count.setInt(3, endPosition);

		int records = 0;
		ResultSet rs = count.executeQuery();
		if (rs.next()) {
			records = rs.getInt(1);
		}

		rs.close();
		count.close();

		return records;
	}

	private final String FINDBYALLIANCENAME = "SELECT * FROM planet WHERE planet.OWNER IN ( SELECT player.ID FROM player WHERE player.ALLIANCE in ( SELECT alliance.ID FROM alliance where alliance.ACCOUNT = ? AND LOWER( alliance.NAME) LIKE ? ) ) ORDER BY POSITION ASC";

	/**
	 * Only the alliance is filtered by account; planets are selected through their owner's
	 * alliance membership, so planets without an owner never match.
	 */
	public List<Planet> findByAllianceName(Long account, String allianceNameExpr) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYALLIANCENAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, sqlSubstitute(allianceNameExpr).toLowerCase());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;

	}
	
	private final String FINDBYNAMEXPR = "SELECT * FROM planet WHERE ACCOUNT = ? AND LOWER(NAME) LIKE ? ORDER BY POSITION ASC";

	public List<Planet> findByNameExpr(Long account, String nameExpr) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYNAMEXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, sqlSubstitute(nameExpr).toLowerCase());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}
	
	private final String FINDBYNAMEXPRWITHSTATUS = "SELECT * FROM planet, player WHERE planet.ACCOUNT = ? AND LOWER(planet.NAME) LIKE ? AND planet.OWNER = player.ID AND (player.STATUS = ? OR player.SECSTATUS = ?) ORDER BY POSITION ASC";

	/**
	 * Status matching joins planet to player and accepts a player whose STATUS or SECSTATUS equals
	 * status.name(), so the name is bound twice; planets with no owner drop out of the join.
	 */
	public List<Planet> findByNameExpr(Long account, String nameExpr, Status status) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYNAMEXPRWITHSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, sqlSubstitute(nameExpr).toLowerCase());
		find.setString(3, status.name());
		find.setString(4, status.name());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FIND = "SELECT * FROM planet WHERE ACCOUNT = ? ORDER BY POSITION ASC";

	public List<Planet> find(Long account) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FIND, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDBYNAME = "SELECT * FROM planet WHERE ACCOUNT = ? AND NAME = ? ORDER BY POSITION ASC";

	/**
	 * Uses exact, case-sensitive equality on NAME, unlike findByNameExpr, which lowercases both
	 * sides and applies LIKE.
	 */
	public List<Planet> find(Long account, String name) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, name);

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDBYOWNER = "SELECT * FROM planet WHERE ACCOUNT = ? AND OWNER = ? ORDER BY POSITION ASC";

	/**
	 * Owner is matched by its ID, so owner must be non-null and must carry the ID stored in
	 * planet.OWNER.
	 */
	public List<Planet> find(Long account, Player owner) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYOWNER, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setLong(2, owner.getId());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDPOSITIONSBYOWNERXPR = "SELECT planet.POSITION FROM planet, player WHERE player.ACCOUNT = ? AND LOWER(player.NAME) LIKE ? and planet.OWNER = player.ID ORDER BY POSITION ASC";

	/**
	 * Returns positions only, in ascending order, without building Planet objects or touching the
	 * cache.
	 */
	public List<Integer> findPositionsByOwnerExpr(Long account, String ownerExpr) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDPOSITIONSBYOWNERXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, sqlSubstitute(ownerExpr).toLowerCase());

		ResultSet resultSet = find.executeQuery();

		List<Integer> list = new ArrayList<>();
		while (resultSet.next()) {
			list.add(resultSet.getInt("POSITION"));
		}

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDBYOWNERXPR = "SELECT planet.* FROM planet, player WHERE player.ACCOUNT = ? AND LOWER(player.NAME) LIKE ? and planet.OWNER = player.ID ORDER BY POSITION ASC";

	public List<Planet> findByOwnerExpr(Long account, String ownerExpr) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYOWNERXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, sqlSubstitute(ownerExpr).toLowerCase());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDBYOWNERXPRWITHSTATUS = "SELECT planet.* FROM planet, player WHERE player.ACCOUNT = ? AND LOWER(player.NAME) LIKE ? and planet.OWNER = player.ID AND (player.STATUS = ? OR player.SECSTATUS = ?) ORDER BY POSITION ASC";

	/**
	 * Same join as findPositionsByOwnerExpr, narrowed to players whose STATUS or SECSTATUS equals
	 * the given status.
	 */
	public List<Planet> findByOwnerExpr(Long account, String ownerExpr, Status status) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYOWNERXPRWITHSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setString(2, sqlSubstitute(ownerExpr).toLowerCase());
		find.setString(3, status.name());
		find.setString(4, status.name());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDBYPOINTS = "SELECT * FROM planet WHERE planet.OWNER IN ( SELECT player.ID FROM player WHERE player.ACCOUNT = ? AND player.POINTS >= ? AND player.POINTS <= ? ) ORDER BY POSITION ASC";

	/**
	 * Player points bounds are inclusive; planets are chosen through their owner's ID, so unowned
	 * planets never appear.
	 */
	public List<Planet> findByPoints(Long account, long startPoints, long endPoints) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYPOINTS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setLong(2, startPoints);
		find.setLong(3, endPoints);

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDBYPOINTSWITHSTATUS = "SELECT * FROM planet WHERE planet.OWNER IN ( SELECT player.ID FROM player WHERE player.ACCOUNT = ? AND player.POINTS >= ? AND player.POINTS <= ? AND ( player.STATUS = ? OR player.SECSTATUS = ? ) ) ORDER BY POSITION ASC";

	public List<Planet> findByPoints(Long account, long startPoints, long endPoints, Status status) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYPOINTSWITHSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setLong(2, startPoints);
		find.setLong(3, endPoints);
		find.setString(4, status.name());
		find.setString(5, status.name());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}
	private final String FINDBYPOSITION = "SELECT * FROM planet WHERE ACCOUNT = ? AND POSITION = ?";

	/**
	 * Account plus position identifies a single planet here and in findUnique, so the query has no
	 * ORDER BY and getFirst picks from the list createDTO builds.
	 */
	public Planet find(Long account, int position) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBYPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setInt(2, position);

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return getFirst(list);
	}

	private final String FINDBETWEENPOSITION = "SELECT * FROM planet WHERE ACCOUNT = ? AND POSITION >= ? AND POSITION <= ? ORDER BY POSITION ASC";

	/**
	 * Inclusive position range in ascending order, the same range that count applies.
	 */
	public List<Planet> findByPosition(Long account, int startPosition, int endPosition) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBETWEENPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setInt(2, startPosition);
		find.setInt(3, endPosition);

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}
	
	private final String FINDBETWEENPOSITIONWITHSTATUS = "SELECT * FROM planet, player WHERE planet.ACCOUNT = ? AND POSITION >= ? AND POSITION <= ? AND planet.OWNER = player.ID AND (player.STATUS = ? OR player.SECSTATUS = ?) ORDER BY POSITION ASC";
	
	/**
	 * Joins with player to filter by status, so only owned planets in the range can be returned.
	 */
	public List<Planet> findByPosition(Long account, int startPosition, int endPosition, Status status) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDBETWEENPOSITIONWITHSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setInt(2, startPosition);
		find.setInt(3, endPosition);
		find.setString(4, status.name());
		find.setString(5, status.name());

		ResultSet resultSet = find.executeQuery();

		List<Planet> list = createDTO(resultSet);

		resultSet.close();
		find.close();

		return list;
	}

	private final String FINDOWNERIDBETWEENPOSITION = "SELECT DISTINCT OWNER FROM planet WHERE ACCOUNT = ? AND POSITION >= ? AND POSITION <= ?";

	/**
	 * DISTINCT collapses repeated owners; the list has no defined order, and getLong turns a NULL
	 * OWNER into 0.
	 */
	public List<Long> findOwnerIdsByPosition(Long account, int startPosition, int endPosition) throws SQLException {
		PreparedStatement find = getConnection().prepareStatement(FINDOWNERIDBETWEENPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		find.setLong(1, account);
		find.setInt(2, startPosition);
		find.setInt(3, endPosition);

		ResultSet resultSet = find.executeQuery();

		List<Long> list = new ArrayList<>();
		while (resultSet.next()) {
			list.add(resultSet.getLong("OWNER"));
		}

		resultSet.close();
		find.close();

		return list;
	}

	private final String MINTIMEBETWEENPOSITION = "SELECT MIN(UPDATETIME) AS MINTIME FROM updatetimes WHERE ACCOUNT = ? AND POSITION >= ? AND POSITION <= ?";

	/**
	 * A null account skips the query and returns null; an empty range also yields null, because
	 * MIN over no rows returns SQL NULL.
	 */
	public Long minTimeByPosition(Long account, int startPosition, int endPosition) throws SQLException {
		Long result = null;
		if (account != null) {
			PreparedStatement find = getConnection().prepareStatement(MINTIMEBETWEENPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			find.setLong(1, account);
			find.setInt(2, startPosition);
			find.setInt(3, endPosition);

			ResultSet resultSet = find.executeQuery();

			if (resultSet.next()) {
				// getObject keeps SQL NULL as null, which getLong would have turned into 0.
				result = (Long) resultSet.getObject("MINTIME");
			}

			resultSet.close();
			find.close();
		}
		return result;
	}

	private final String MINTIMES = "SELECT POSITION, UPDATETIME FROM updatetimes WHERE ACCOUNT = ?  ORDER BY POSITION ASC";

	/**
	 * Builds the earliest update time for each block of 100 positions; the map is empty for a null
	 * account or when no rows exist.
	 */
	public Map<Integer, Long> minTimeByPosition(Long account) throws SQLException {
		Map<Integer, Long> result = new HashMap<>();
		if (account != null) {
			PreparedStatement find = getConnection().prepareStatement(MINTIMES, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			find.setLong(1, account);
			ResultSet resultSet = find.executeQuery();

			while (resultSet.next()) {
				int position = resultSet.getInt("POSITION");
				// group positions by their hundreds block
				position -= (position % 100);
				long time = resultSet.getLong("UPDATETIME");

				Integer key = position;
				Long minTime = result.get(key);
				// Keeps the smaller time when several positions share a block, so the result does
				// not depend on row order.
				if (minTime == null || minTime > time) {
					result.put(key, time);
				}
			}

			resultSet.close();
			find.close();
		}
		return result;
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	protected Planet findUnique(Planet planet) throws SQLException {
		return find(planet.getAccount(), planet.getPosition());
	}

	private final String CREATE = "INSERT INTO planet (ACCOUNT, NAME, POSITION, HASASTEROID, EVENT, OWNER, UPDATETIME, NOTES, IRON, METAL, KRYPTONITE, SPICE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	@Override
	protected PreparedStatement createStatement(Planet planet) throws SQLException {
		// Requests generated keys so that the new row's ID can be read back from this statement
		// after it runs.
		PreparedStatement create = getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);
		create.setLong(1, planet.getAccount());
		create.setString(2, planet.getName());
		create.setInt(3, planet.getPosition());
		create.setBoolean(4, planet.hasAsteroid());
		create.setBoolean(5, planet.isEvent());
		// owner may be null, so the SQL type is given explicitly
		create.setObject(6, planet.getOwner() != null ? planet.getOwner().getId() : null, Types.BIGINT);
		create.setLong(7, planet.getUpdateTime());
		// Notes pass through getNote here and again in createDTO when the row is read back.
		create.setString(8, getNote(planet.getNotes()));

		Cost debris = planet.getDebris();
		if (debris != null) {
			create.setLong(9, debris.getIron());
			create.setLong(10, debris.getMetal());
			create.setLong(11, debris.getKryptonite());
			create.setLong(12, debris.getSpice());
		}
		else {
			create.setLong(9, 0L);
			create.setLong(10, 0L);
			create.setLong(11, 0L);
			create.setLong(12, 0L);
		}

		return create;
	}

	private final String UPDATE = "UPDATE planet SET ACCOUNT = ?, NAME = ?, POSITION = ?, HASASTEROID = ?, EVENT = ?, OWNER = ?, UPDATETIME = ?, IRON = ?, METAL = ?, KRYPTONITE = ?, SPICE = ?, NOTES = ? WHERE ID = ?";

	@Override
	protected PreparedStatement updateStatement(Planet planet) throws SQLException {
		PreparedStatement update = getConnection().prepareStatement(UPDATE);
		update.setLong(1, planet.getAccount());
		update.setString(2, planet.getName());
		update.setInt(3, planet.getPosition());
		update.setBoolean(4, planet.hasAsteroid());
		update.setBoolean(5, planet.isEvent());
		// owner may be null, so the SQL type is given explicitly
		update.setObject(6, planet.getOwner() != null ? planet.getOwner().getId() : null, Types.BIGINT);
		update.setLong(7, planet.getUpdateTime());

		Cost debris = planet.getDebris();
		if (debris != null) {
			update.setLong(8, debris.getIron());
			update.setLong(9, debris.getMetal());
			update.setLong(10, debris.getKryptonite());
			update.setLong(11, debris.getSpice());
		}
		else {
			update.setLong(8, 0L);
			update.setLong(9, 0L);
			update.setLong(10, 0L);
			update.setLong(11, 0L);
		}
		update.setString(12, getNote(planet.getNotes()));

		update.setLong(13, planet.getId());
		return update;
	}

	@Override
	protected List<Planet> createDTO(ResultSet resultSet) throws SQLException {
		List<Planet> list = new ArrayList<Planet>();

		while (resultSet.next()) {
			Long id = resultSet.getLong("ID");
			// reuse the cached instance if there is one
			Planet planet = readCache(id);
			if (planet == null) {
				planet = new Planet();
				planet.setId(resultSet.getLong("ID"));
				planet.setAccount(resultSet.getLong("ACCOUNT"));
				planet.setName(resultSet.getString("NAME"));
				planet.setPosition(resultSet.getInt("POSITION"));
				planet.setAsteroid(resultSet.getBoolean("HASASTEROID"));
				planet.setEvent(resultSet.getBoolean("EVENT"));

				// Looks up the owner through the PlayerDao held by DatabaseFactory; a NULL OWNER
				// reaches get as 0, because getLong maps SQL NULL to 0.
				planet.setOwner(DatabaseFactory.getDao(PlayerDao.class).get(resultSet.getLong("OWNER")));

				planet.setUpdateTime(resultSet.getLong("UPDATETIME"));

				planet.setNotes(getNote(resultSet.getString("NOTES")));

				long iron = resultSet.getLong("IRON");
				long metal = resultSet.getLong("METAL");
				long kryptonite = resultSet.getLong("KRYPTONITE");
				long spice = resultSet.getLong("SPICE");
				
				// Debris is always set on load, even when all four amounts are zero.
				planet.setDebris(new Cost(iron, metal, kryptonite, spice));
			}
			list.add(planet);
			// Runs for both new and cached instances, so every returned planet goes back into the
			// cache.
			updateCache(planet);
		}

		return list;
	}
}
