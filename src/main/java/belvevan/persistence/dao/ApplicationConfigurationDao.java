/*
 * Stores the application settings in a single row and maps it to ApplicationConfiguration objects.
 * get reads the lowest-id row, and findUnique hands that row to the inherited save logic, so a
 * configuration without id is merged into it. createStatement and updateStatement write the same
 * seven columns in the same order. createDTO builds objects from rows, reusing a cached instance
 * for an id, and falls back to fixed enum values when a stored name is missing or unknown.
 */
package belvevan.persistence.dao;

import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.components.DataTransferMethod;
import belvevan.components.LaFStyle;
import belvevan.persistence.ApplicationConfiguration;

/**
 * DAO for the application settings, kept in a single row.
 */
public class ApplicationConfigurationDao extends BaseDao<ApplicationConfiguration> {
  public final static String table = "appconfig";

  public ApplicationConfigurationDao () {
    super(1);
  }

  /**
   * The settings have no ACCOUNT column, so every row is counted.
   */
  @Override
  public int countByAccount (Long account) throws SQLException {
    return count();
  }

  private final String GETFIRST = "SELECT * FROM " + getTable() + " ORDER BY ID ASC";
  /**
   * Returns the stored settings, or null before they were saved the first time.
   */
  public ApplicationConfiguration get() throws SQLException {
    PreparedStatement get = getConnection().prepareStatement(GETFIRST);
    // Only the first row by ascending ID reaches createDTO, so if several rows exist the lowest id
    // wins; an empty table gives an empty list, which getFirst turns into null.
    get.setMaxRows(1);

    ResultSet resultSet = get.executeQuery();
    List<ApplicationConfiguration> results = createDTO(resultSet);
    resultSet.close();
    get.close();

    return getFirst(results);
  }

  @Override
  protected ApplicationConfiguration findUnique (ApplicationConfiguration dbObject) throws SQLException {
    // There is only one row, so any configuration without id matches it.
    return get();
  }

  @Override
  protected String getTable() {
    return table;
  }

  private final String CREATE =
      "INSERT INTO " + getTable() + " (FRAMEWIDTH, FRAMEHEIGHT, SHOWGALAXYVIEW, TRANSFERMETHOD, LAFSTYLE, FONTNAME, FONTSIZE) " +
      "values (?, ?, ?, ?, ?, ?, ?)";
  @Override
  protected PreparedStatement createStatement(ApplicationConfiguration config) throws SQLException {
    PreparedStatement create =
        getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);
    // The bind order must match the column list in CREATE; getMainFrameSize must not be null here,
    // since its width and height are read directly.
    create.setInt(1, config.getMainFrameSize().width);
    create.setInt(2, config.getMainFrameSize().height);
    create.setBoolean(3, config.isShowGalaxyView());
    // Going through getName lets a null transfer method or look-and-feel be stored as NULL, which
    // createDTO reads back as the fallback value.
    create.setString(4, getName(config.getTransferMethod()));
    create.setString(5, getName(config.getLafStyle()));
    create.setString(6, config.getFontName());
    create.setInt(7, config.getFontSize());

    return create;
  }

  private final String UPDATE =
      "UPDATE " + getTable() + " SET FRAMEWIDTH = ?, FRAMEHEIGHT = ?, SHOWGALAXYVIEW = ?, TRANSFERMETHOD = ?, " +
      "LAFSTYLE = ?, FONTNAME = ?, FONTSIZE = ? WHERE ID = ?";
  @Override
  protected PreparedStatement updateStatement(ApplicationConfiguration config) throws SQLException {
    PreparedStatement update =
        getConnection().prepareStatement(UPDATE);
    update.setInt(1, config.getMainFrameSize().width);
    update.setInt(2, config.getMainFrameSize().height);
    update.setBoolean(3, config.isShowGalaxyView());
    update.setString(4, getName(config.getTransferMethod()));
    update.setString(5, getName(config.getLafStyle()));
    update.setString(6, config.getFontName());
    update.setInt(7, config.getFontSize());
    // The id is bound last because WHERE ID = ? is the eighth placeholder; the configuration must
    // already carry an id.
    update.setLong(8, config.getId());

    return update;
  }

  @Override
  protected List<ApplicationConfiguration> createDTO(ResultSet resultSet) throws SQLException {
    List<ApplicationConfiguration> list = new ArrayList<ApplicationConfiguration>();

    while (resultSet.next()) {
      Long id = resultSet.getLong("ID");
      // A cached instance is returned without rereading its columns, so unsaved in-memory changes
      // win over the row's values.
      ApplicationConfiguration config = readCache(id);

      if (config == null) {
        config = new ApplicationConfiguration();
        config.setId(id);
        // The frame edits this Dimension in place when it is resized.
        config.setMainFrameSize(new Dimension(resultSet.getInt("FRAMEWIDTH"), resultSet.getInt("FRAMEHEIGHT")));
        config.setShowGalaxyView(resultSet.getBoolean("SHOWGALAXYVIEW"));
        config.setFontName(resultSet.getString("FONTNAME"));
        config.setFontSize(resultSet.getInt("FONTSIZE"));
        // Unknown or missing names fall back to no transfer and the default look and feel.
        config.setTransferMethod(DataTransferMethod.off);
        String method = resultSet.getString("TRANSFERMETHOD");
        if (method != null) {
          try {
            config.setTransferMethod(DataTransferMethod.valueOf(method));
          } catch (IllegalArgumentException ex) {
            // keep the fallback
          }
        }
        config.setLafStyle(LaFStyle.defaultLaF);
        String style = resultSet.getString("LAFSTYLE");
        if (style != null) {
          try {
            config.setLafStyle(LaFStyle.valueOf(style));
          } catch (IllegalArgumentException ex) {
            // keep the fallback
          }
        }
      }

      list.add(config);
      // Every returned object is put back into the cache, whether it was just built or already
      // cached.
      updateCache(config);
    }

    return list;
  }

  /**
   * Enum constants are stored by name; null is stored as NULL.
   */
  private String getName(Enum<?> value) {
    return value != null ? value.name() : null;
  }
}
