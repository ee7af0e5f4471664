/*
 * Reads and writes report rows of the kind "spy" for one account through JDBC prepared statements.
 * The four finders each bind the account and the kind, then a lowercase name pattern and sometimes
 * a priority. Each runs its query and passes the rows to createDTO, which reuses cached report
 * objects where readCache finds one. createStatement and updateStatement only prepare and bind
 * their statements, leaving execution and closing to the caller. The kind literal from getKind is
 * built into the insert and update SQL when the fields are initialised.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.components.Priority;
import belvevan.persistence.SpyReport;

public class SpyReportDao extends ReportDao<SpyReport>
{
    /**
     * Matches reports whose POSITION is a planet owned by a player of the same account whose
     * lowercased name is LIKE the pattern. The account is bound twice, once for the report table
     * and once for the player table, so the placeholders are account, kind, account, pattern.
     */
    private final String FINDBYDEFENDER = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ").append(getTable()).append(".ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND POSITION IN ( SELECT ").append(PlanetDao.table).append(".POSITION FROM ").append(PlanetDao.table).
            append(" WHERE ").append(PlanetDao.table).append(".OWNER IN ").
            append("( SELECT ").append(PlayerDao.table).append(".ID FROM ").append(PlayerDao.table).
            append(" WHERE ").append(PlayerDao.table).append(".ACCOUNT = ?").
            append(" AND LOWER(").append(PlayerDao.table).append(".NAME) LIKE ?").
            append(" ) )").
            append(ORDERBYCREATIONTIMEASC).toString();

    /**
     * Returns the matches in the order set by the appended ORDERBYCREATIONTIMEASC clause, or an
     * empty list when no row matches.
     */
    public List<SpyReport> findByDefender(Long account, String playerNameExpr) throws SQLException
    {
        PreparedStatement find = getConnection().prepareStatement(FINDBYDEFENDER, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        find.setLong(1, account);
        find.setString(2, getKind());
        find.setLong(3, account);
        // The pattern is lowercased and compared with LOWER(NAME), so case does not matter:
        // whatever sqlSubstitute makes of "Vega" is bound in lowercase.
        find.setString(4, sqlSubstitute(playerNameExpr).toLowerCase());

        ResultSet resultSet = find.executeQuery();

        List<SpyReport> list = createDTO(resultSet);

        resultSet.close();
        find.close();

        return list;
    }

    /**
     * Same query as FINDBYDEFENDER with a PRIORITY filter added third, so the placeholders run
     * account, kind, priority, account, pattern.
     */
    private final String FINDBYDEFENDERANDPRIORITY = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ").append(getTable()).append(".ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND PRIORITY = ?").
            append(" AND POSITION IN ( SELECT ").append(PlanetDao.table).append(".POSITION FROM ").append(PlanetDao.table).
            append(" WHERE ").append(PlanetDao.table).append(".OWNER IN ").
            append("( SELECT ").append(PlayerDao.table).append(".ID FROM ").append(PlayerDao.table).
            append(" WHERE ").append(PlayerDao.table).append(".ACCOUNT = ?").
            append(" AND LOWER(").append(PlayerDao.table).append(".NAME) LIKE ?").
            append(" ) )").
            append(ORDERBYCREATIONTIMEASC).toString();

    public List<SpyReport> findByDefender(Long account, String playerNameExpr, Priority priority) throws SQLException
    {
        PreparedStatement find = getConnection().prepareStatement(FINDBYDEFENDERANDPRIORITY, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        find.setLong(1, account);
        find.setString(2, getKind());
        // Priority is matched by its enum constant name, and a null priority throws
        // NullPointerException here before the query runs.
        find.setString(3, priority.name());
        find.setLong(4, account);
        find.setString(5, sqlSubstitute(playerNameExpr).toLowerCase());

        ResultSet resultSet = find.executeQuery();

        List<SpyReport> list = createDTO(resultSet);

        resultSet.close();
        find.close();

        return list;
    }

    /**
     * Filters on the PLANET name stored in the report row itself rather than joining the planet
     * table.
     */
    private final String FINDBYPLANET = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND LOWER(PLANET) LIKE ?").
            append(ORDERBYCREATIONTIMEASC).toString();

    public List<SpyReport> findByPlanet(Long account, String planetNameExpr) throws SQLException
    {
        PreparedStatement find = getConnection().prepareStatement(FINDBYPLANET, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        find.setLong(1, account);
        find.setString(2, getKind());
        find.setString(3, sqlSubstitute(planetNameExpr).toLowerCase());

        ResultSet resultSet = find.executeQuery();

        List<SpyReport> list = createDTO(resultSet);

        resultSet.close();
        find.close();

        return list;
    }

    private final String FINDBYPLANETANDPRIORITY = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND LOWER(PLANET) LIKE ?").
            append(" AND PRIORITY = ?").
            append(ORDERBYCREATIONTIMEASC).toString();

    public List<SpyReport> findByPlanetAndPriority(Long account, String planetNameExpr, Priority priority) throws SQLException
    {
        PreparedStatement find = getConnection().prepareStatement(FINDBYPLANETANDPRIORITY, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        find.setLong(1, account);
        find.setString(2, getKind());
        find.setString(3, sqlSubstitute(planetNameExpr).toLowerCase());
        // Priority is the fourth and last placeholder here, after the pattern, unlike the defender
        // query where it comes third.
        find.setString(4, priority.name());

        ResultSet resultSet = find.executeQuery();

        List<SpyReport> list = createDTO(resultSet);

        resultSet.close();
        find.close();

        return list;
    }

    @Override
    protected List<SpyReport> createDTO(ResultSet resultSet) throws SQLException
    {
        List<SpyReport> list = new ArrayList<>();

        while( resultSet.next() )
        {
            // ID is read first because it is the cache key.
            Long id = resultSet.getLong("ID");

            SpyReport report = readCache(id);

            // A cached instance is returned as it is, and none of the row's other columns are read
            // into it. Only a cache miss builds a new report from the row.
            if( report == null )
            {
                report = new SpyReport();
                fillBaseDTO(report, resultSet);
            }

            list.add(report);

            // Every report, cached or newly built, goes through updateCache.
            updateCache(report);
        }

        return list;
    }

    @Override
    protected String getKind()
    {
        // This literal is also built into CREATE and UPDATE when the fields initialise, and is
        // bound as the KIND parameter in every finder.
        return "spy";
    }

    /**
     * Nine columns but eight placeholders: KIND is fixed to the literal, so bound positions start
     * at ACCOUNT.
     */
    private final String CREATE = "INSERT INTO " + getTable()
            + " (KIND, ACCOUNT, CREATETIME, POSITION, ISASTEROID, PRIORITY, REPORTDATA, NOTES, PLANET)"
            + " values ('" + getKind() + "', ?, ?, ?, ?, ?, ?, ?, ?)";

    @Override
    protected PreparedStatement createStatement(SpyReport report) throws SQLException
    {
        // RETURN_GENERATED_KEYS lets the caller read the new row's ID after executing the
        // statement.
        PreparedStatement create = getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);

        int pos = 1;

        create.setLong(pos++, report.getAccount());             // ACCOUNT
        create.setLong(pos++, report.getCreationTime());        // CREATETIME
        create.setInt(pos++, report.getPosition());             // POSITION

        create.setBoolean(pos++, report.isAsteroid());          // ISASTEROID

        // A report without a flag binds null for PRIORITY instead of calling name() on null.
        String flag = report.getFlag() != null ? report.getFlag().name() : null;
        create.setString(pos++, flag);                          // PRIORITY
        create.setString(pos++, report.getData());              // REPORTDATA
        create.setString(pos++, getNote(report.getNotes()));    // NOTES
        create.setString(pos++, report.getPlanetName());        // PLANET

        return create;
    }

    /**
     * The KIND condition limits the update to spy rows, even if the ID belongs to another kind of
     * report.
     */
    private final String UPDATE = "UPDATE " + getTable() + " SET ACCOUNT = ?, CREATETIME = ?,"
            + " POSITION = ?, ISASTEROID = ?, PRIORITY = ?, REPORTDATA = ?, NOTES = ?, PLANET = ?"
            + " WHERE ID = ? AND KIND = '" + getKind() + "'";

    @Override
    protected PreparedStatement updateStatement(SpyReport report) throws SQLException
    {
        int pos = 1;

        PreparedStatement update = getConnection().prepareStatement(UPDATE);

        update.setLong(pos++, report.getAccount());             // ACCOUNT
        update.setLong(pos++, report.getCreationTime());        // CREATETIME
        update.setInt(pos++, report.getPosition());             // POSITION

        update.setBoolean(pos++, report.isAsteroid());          // ISASTEROID

        String flag = report.getFlag() != null ? report.getFlag().name() : null;
        update.setString(pos++, flag);                          // PRIORITY
        update.setString(pos++, report.getData());              // REPORTDATA
        update.setString(pos++, getNote(report.getNotes()));    // NOTES
        update.setString(pos++, report.getPlanetName());        // PLANET

        // ID fills the ninth and last placeholder, the WHERE clause, after the eight SET values.
        update.setLong(pos++, report.getId());

        return update;
    }
}
