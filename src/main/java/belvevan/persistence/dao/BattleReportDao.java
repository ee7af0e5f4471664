/*
 * Stores and finds battle reports in the shared report table, and every query, insert and update
 * here is limited to rows whose KIND is "battle". The four public finders differ only in which
 * name column they match and whether they add a priority filter. Each hands its prebuilt SQL to
 * findByName, which binds the parameters and turns the rows into objects through createDTO.
 * createStatement and updateStatement bind the same ten report fields in the column order written
 * in CREATE and UPDATE, so each string must change together with its bind sequence.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.components.Priority;
import belvevan.persistence.BattleReport;

/**
 * DAO for battle reports, the rows of the report table with KIND 'battle'. Attacker and defender
 * are stored with the report, so the name searches use these columns.
 */
public class BattleReportDao extends ReportDao<BattleReport>
{
    /**
     * The query strings are instance fields built from getTable() when the DAO is constructed.
     * Their placeholders are account, kind and the lower-cased name pattern, in the order
     * findByName binds them.
     */
    private final String FINDBYDEFENDER = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND LOWER(DEFENDER) LIKE ?").
            append(ORDERBYCREATIONTIMEASC).toString();

    /**
     * No priority filter here, so findByName binds only three parameters and the name is matched
     * with LIKE, ignoring case.
     */
    public List<BattleReport> findByDefender(Long account, String defenderExpr) throws SQLException
    {
        return findByName(FINDBYDEFENDER, account, defenderExpr, null);
    }

    /**
     * Same as FINDBYDEFENDER plus a fourth placeholder for PRIORITY, which holds the enum name.
     */
    private final String FINDBYDEFENDERANDPRIORITY = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND LOWER(DEFENDER) LIKE ?").
            append(" AND PRIORITY = ?").
            append(ORDERBYCREATIONTIMEASC).toString();

    /**
     * The priority must not be null: findByName binds the fourth placeholder only for a non-null
     * priority, and this query has one.
     */
    public List<BattleReport> findByDefenderAndPriority(Long account, String defenderExpr, Priority priority) throws SQLException
    {
        return findByName(FINDBYDEFENDERANDPRIORITY, account, defenderExpr, priority);
    }

    /**
     * Same shape as FINDBYDEFENDER, but matched against the name of the attacking side.
     */
    private final String FINDBYATTACKER = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND LOWER(ATTACKER) LIKE ?").
            append(ORDERBYCREATIONTIMEASC).toString();

    public List<BattleReport> findByAttacker(Long account, String attackerExpr) throws SQLException
    {
        return findByName(FINDBYATTACKER, account, attackerExpr, null);
    }

    /**
     * Adds the PRIORITY placeholder as the fourth parameter, just as FINDBYDEFENDERANDPRIORITY
     * does.
     */
    private final String FINDBYATTACKERANDPRIORITY = new StringBuilder().
            append("SELECT * FROM ").append(getTable()).
            append(" WHERE ACCOUNT = ?").
            append(" AND KIND = ?").
            append(" AND LOWER(ATTACKER) LIKE ?").
            append(" AND PRIORITY = ?").
            append(ORDERBYCREATIONTIMEASC).toString();

    /**
     * Like findByDefenderAndPriority, this needs a non-null priority to fill the fourth
     * placeholder.
     */
    public List<BattleReport> findByAttackerAndPriority(Long account, String attackerExpr, Priority priority) throws SQLException
    {
        return findByName(FINDBYATTACKERANDPRIORITY, account, attackerExpr, priority);
    }

    /**
     * Runs one of the name queries above: account, kind, name pattern and, if given, the priority
     * as fourth placeholder. The pattern is converted with sqlSubstitute and lower-cased to match
     * the LOWER(...) column.
     */
    private List<BattleReport> findByName(String query, Long account, String nameExpr, Priority priority) throws SQLException
    {
        // A forward-only, read-only cursor is enough, because createDTO reads each row once, in
        // order.
        PreparedStatement find = getConnection().prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        // setLong takes a primitive, so a null account throws NullPointerException on unboxing.
        find.setLong(1, account);
        // Binding the kind keeps rows of other report kinds in the same table out of the result.
        find.setString(2, getKind());
        find.setString(3, sqlSubstitute(nameExpr).toLowerCase());
        if( priority != null )
        {
            // The enum name is the form createStatement and updateStatement write into PRIORITY,
            // so this is a plain string comparison.
            find.setString(4, priority.name());
        }

        ResultSet resultSet = find.executeQuery();

        List<BattleReport> list = createDTO(resultSet);

        // Closing only after createDTO has read every row is required, because closing the result
        // set earlier would end the read.
        resultSet.close();
        find.close();

        return list;
    }

    /**
     * Cached reports are returned as the cached instance, so two queries hitting the same ID yield
     * the same object.
     */
    @Override
    protected List<BattleReport> createDTO(ResultSet resultSet) throws SQLException
    {
        List<BattleReport> list = new ArrayList<>();

        while( resultSet.next() )
        {
            Long id = resultSet.getLong("ID");

            // A cached instance wins over the row. Its fields are not refilled from the current
            // row.
            BattleReport report = readCache(id);

            if( report == null )
            {
                report = new BattleReport();
                fillBaseDTO(report, resultSet);
                report.setAttacker(resultSet.getString("ATTACKER"));
                report.setDefender(resultSet.getString("DEFENDER"));
            }

            list.add(report);

            // This runs for new and cached reports alike, so every report read passes through the
            // cache.
            updateCache(report);
        }

        return list;
    }

    @Override
    protected String getKind()
    {
        // This value is bound by the finders and also written literally into CREATE and UPDATE.
        return "battle";
    }

    /**
     * KIND is written as a literal; createStatement binds ten values starting with ACCOUNT.
     */
    private final String CREATE = "INSERT INTO " + getTable()
            + " (KIND, ACCOUNT, CREATETIME, POSITION, ISASTEROID, PRIORITY, REPORTDATA, NOTES, PLANET, ATTACKER, DEFENDER)"
            + " values ('" + getKind() + "', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    @Override
    protected PreparedStatement createStatement(BattleReport report) throws SQLException
    {
        // RETURN_GENERATED_KEYS lets the caller read the new ID after executing. The statement is
        // returned unexecuted, and the caller closes it.
        PreparedStatement create = getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);

        // KIND has no placeholder, so ACCOUNT is parameter 1 and DEFENDER is parameter 10.
        int pos = 1;

        create.setLong(pos++, report.getAccount());             // ACCOUNT
        create.setLong(pos++, report.getCreationTime());        // CREATETIME
        create.setInt(pos++, report.getPosition());             // POSITION

        create.setBoolean(pos++, report.isAsteroid());          // ISASTEROID

        // A null flag is stored as SQL NULL. Otherwise the enum name is stored, which is the form
        // findByName compares against.
        String flag = report.getFlag() != null ? report.getFlag().name() : null;
        create.setString(pos++, flag);                          // PRIORITY
        create.setString(pos++, report.getData());              // REPORTDATA
        create.setString(pos++, getNote(report.getNotes()));    // NOTES
        create.setString(pos++, report.getPlanetName());        // PLANET
        create.setString(pos++, report.getAttacker());          // ATTACKER
        create.setString(pos++, report.getDefender());          // DEFENDER

        return create;
    }

    /**
     * The KIND condition keeps an ID of another report kind from being updated through this DAO.
     */
    private final String UPDATE = "UPDATE " + getTable() + " SET ACCOUNT = ?, CREATETIME = ?,"
            + " POSITION = ?, ISASTEROID = ?, PRIORITY = ?, REPORTDATA = ?, NOTES = ?, PLANET = ?,"
            + " ATTACKER = ?, DEFENDER = ?"
            + " WHERE ID = ? AND KIND = '" + getKind() + "'";

    @Override
    protected PreparedStatement updateStatement(BattleReport report) throws SQLException
    {
        // The ten SET parameters use the same order as createStatement, and the ID follows as
        // parameter 11.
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
        update.setString(pos++, report.getAttacker());          // ATTACKER
        update.setString(pos++, report.getDefender());          // DEFENDER

        // After the ten SET binds, pos is 11, which is the WHERE ID placeholder.
        update.setLong(pos++, report.getId());                  // WHERE ID

        return update;
    }
}
