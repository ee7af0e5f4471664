/*
 * Acts as the facade between the Swing front end and the database layer. At startup it opens the
 * database through DatabaseFactory, loads or builds the application configuration, picks the
 * default account and purges orphaned players and alliances. Most queries pass the active
 * account's id to a DAO fetched from DatabaseFactory, so changing the active account changes what
 * every account-scoped lookup returns. Generic save, delete and count calls go through daoMapping,
 * which pairs each persistent class with its DAO class. It also reads and writes gzip-compressed
 * XML archives chosen in file dialogs, resolves localized text, and formats and parses grouped
 * numbers; apart from startup and close, nothing here commits, so callers use commit or rollback.
 */
package belvevan;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import belvevan.components.AttackStatus;
import belvevan.components.BlackHoleLevel;
import belvevan.components.DataTransferMethod;
import belvevan.components.Flavor;
import belvevan.components.ImportExportPane;
import belvevan.components.LaFStyle;
import belvevan.components.PlanetarySystem;
import belvevan.components.Position;
import belvevan.components.Priority;
import belvevan.components.SiToolFileFilter;
import belvevan.components.Status;
import belvevan.components.Version;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.persistence.Alliance;
import belvevan.persistence.ApplicationConfiguration;
import belvevan.persistence.BattleReport;
import belvevan.persistence.BlackHole;
import belvevan.persistence.DatabaseException;
import belvevan.persistence.DatabaseFactory;
import belvevan.persistence.DbObject;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.persistence.SpyReport;
import belvevan.persistence.dao.AccountDao;
import belvevan.persistence.dao.AllianceDao;
import belvevan.persistence.dao.ApplicationConfigurationDao;
import belvevan.persistence.dao.BaseDao;
import belvevan.persistence.dao.BattleReportDao;
import belvevan.persistence.dao.BlackHoleDao;
import belvevan.persistence.dao.PlanetDao;
import belvevan.persistence.dao.PlayerDao;
import belvevan.persistence.dao.SpyReportDao;

public class DataManager {
	/**
	 * Buffer size in bytes given to both the gzip input stream and the gzip output stream.
	 */
	private final static int defaultBufferSize = 4096;
	private File currentDir;
	/**
	 * Static and shared by every caller; the pattern gives twelve digits running from year down to
	 * minute, with no separators, which suits file names.
	 */
	private static final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmm");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Returned by getExtension; getFile uses the extension supplied by the view instead of this
	 * one.
	 */
	private static final String extension = ".dbz";

	/**
	 * The letters ä, ö, ü and ß as char constants.
	 */
	public static final char auml = '\u00E4';
	public static final char ouml = '\u00F6';
	public static final char uuml = '\u00FC';
	public static final char szlig = '\u00DF';
	
	/**
	 * Base name of the message bundle; the constructor loads its English variant into
	 * defaultResources.
	 */
	public static final String resourcePath = "belvevan.i18n.Messages";
	/**
	 * Stays null when the parser cannot be configured, and then readFile and saveFile do nothing.
	 */
	private Parser xmlParser = null;
	/**
	 * Null when no account is flagged default and none has been set; account-scoped queries then
	 * pass a null account id.
	 */
	private Account activeAccount;
	/**
	 * Last-resort bundle for getI18nText; null if loading it failed.
	 */
	private ResourceBundle defaultResources;
	private Font defaultFont;
	/**
	 * Keyed by the exact persistent class; filled in the constructor and read by getDao, so save,
	 * delete and getCount only work for the eight classes registered there.
	 */
	private Map<Class<? extends DbObject<?>>, Class<? extends BaseDao<? extends DbObject<?>>>> daoMapping;

	// default values
	private final static int defaultWidth = 940;
	/**
	 * Together with defaultWidth, used only when no stored configuration exists, as the main frame
	 * size.
	 */
	private final static int defaultHeight = 715;

	private ApplicationConfiguration config;
	/**
	 * Taken from the default locale when the class loads, so format keeps this separator even if
	 * the locale changes later.
	 */
	private static final char groupingSeparator = new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator();
	
	/**
	 * Order matters: parser and bundle failures are tolerated, but the database must be open
	 * before any DAO is fetched, and the mapping must be filled before anything reaches getDao.
	 * Any SQLException ends the process after close has tried to save the configuration and
	 * release the connection.
	 */
	public DataManager() {
		daoMapping = new HashMap<Class<? extends DbObject<?>>, Class<? extends BaseDao<? extends DbObject<?>>>>();
		try {
			xmlParser = new Parser();
		} catch (ParserConfigurationException e) {
			// silence is golden
		}
		
		try {
			Locale locale = Language.english.getLocale();
			// A missing bundle leaves defaultResources null, and getI18nText then falls back to
			// returning keys.
			defaultResources = ResourceBundle.getBundle(DataManager.resourcePath, locale);
		} catch (NullPointerException e) {
			// silence is golden
		} catch (MissingResourceException ex) {
			ex.printStackTrace();
		}
		
		// Starts at the JVM's working directory.
		currentDir = new File(System.getProperty("user.dir"));

		try {
			openDB();
			ApplicationConfigurationDao configurationDao = DatabaseFactory.getDao(ApplicationConfigurationDao.class);
			config = configurationDao.get();
			// When nothing is stored, defaults are built in memory only; close persists them
			// later.
			if (config == null) {
				config = new ApplicationConfiguration();
				config.setMainFrameSize(new Dimension(defaultWidth, defaultHeight));
				config.setShowGalaxyView(false);
				config.setTransferMethod(DataTransferMethod.off);
				config.setLafStyle(LaFStyle.defaultLaF);
			}
			daoMapping.put(ApplicationConfiguration.class, ApplicationConfigurationDao.class);
			daoMapping.put(Account.class, AccountDao.class);
			daoMapping.put(Alliance.class, AllianceDao.class);
			daoMapping.put(BattleReport.class, BattleReportDao.class);
			daoMapping.put(BlackHole.class, BlackHoleDao.class);
			daoMapping.put(Planet.class, PlanetDao.class);
			daoMapping.put(Player.class, PlayerDao.class);
			daoMapping.put(SpyReport.class, SpyReportDao.class);

			// The first account flagged as default becomes active; if none is flagged,
			// activeAccount stays null.
			for(Account account : getAccounts()) {
				if(account.isDefault()) {
					activeAccount = account;
					break;
				}
			}
			// Runs before the commit so the purge is committed together with the startup work.
			cleanupOrphans();
			commit();
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			close();
			// Exit code 1 signals failure; the half-built instance is never returned.
			System.exit(1);
		}
	}
	
	/**
	 * The configuration is saved only while a connection exists; save or commit failures are
	 * swallowed, and the factory is closed in every case.
	 */
	public void close() {
		try {
			if (DatabaseFactory.getConnection() != null) {
				ApplicationConfigurationDao dao = DatabaseFactory.getDao(ApplicationConfigurationDao.class);
				dao.save(config);
				commit();
			}
		} catch (SQLException e) {
			// ignore
		} finally {
			DatabaseFactory.close();
		}
	}
	
	/**
	 * Called from the constructor, so an override runs before any subclass fields are initialized.
	 */
	protected void openDB() throws DatabaseException {
		DatabaseFactory.open();
	}
	
	public String getDbName() {
		return DatabaseFactory.getConnectionName();
	}
	
	public ApplicationConfiguration getApplicationConfiguration() {
		return config;
	}
	
	public File getCurrentDir() {
		return currentDir;
	}

	public void setCurrentDir(File currentDir) {
		this.currentDir = currentDir;
	}
	
	public static SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public static SimpleDateFormat getFileFormat() {
		return fileFormat;
	}
	
	public String getExtension() {
		return extension;
	}
	
	/**
	 * Reads the version attribute from the root element that createAppRoot writes.
	 */
	public Version getDocumentVersion(Document doc) {
		String value = doc.getDocumentElement().getAttribute(Parser.Attribute_Version);
		return Version.valueOf(value);
	}
	
	/**
	 * Returns null when the user cancels, the parser is missing, or the file does not exist or
	 * cannot be parsed.
	 */
	public Document readData(ImportExportPane view) {
		Document doc = null;
		File inFile = getFile(view, false);
		if (inFile != null) {
			doc = readFile(inFile);
		}
		return doc;
	}
	
	/**
	 * Nothing is written when the user cancels or the view returns no document; IO errors are
	 * shown in the main frame instead of being thrown.
	 */
	public void saveData(ImportExportPane view) {
		File outFile = getFile(view, true);
		if (outFile != null) {
			Document doc = view.getData(xmlParser);
			if (doc != null) {
				try {
					saveFile(outFile, doc);
				} catch (IOException ex) {
					view.getMainFrame().showErrorInfo(ex);
				}
			}
		}
	}
	
	/**
	 * A DOM document holds a single root element, so this belongs on a fresh document; the root
	 * carries the running application's version, which getDocumentVersion reads back.
	 */
	public Element createAppRoot(Document doc) {
		Element rootEl = doc.createElement(Parser.Tag_Application);
		rootEl.setAttribute(Parser.Attribute_Version, AboutBox.getVersion().toString());
		doc.appendChild(rootEl);
		return rootEl;
	}
	
	/**
	 * Text comes from the active account's bundle, then the English default bundle, then the key
	 * itself. Arguments trigger MessageFormat with the bundle's locale; without arguments the
	 * template is returned untouched, so quotes and braces in it are not processed. Example: a key
	 * missing from both bundles, called with one argument, becomes the pattern itself, so
	 * "missing" with argument 5 returns "missing".
	 */
	public String getI18nText(String key, Object... args) {
		String template = null;
		ResourceBundle resources = null;
		Locale locale = null;
		if (activeAccount != null) {
			resources = activeAccount.getResourceBundle();
		}
		if (resources == null) {
			resources = defaultResources;
		}
		if (resources != null) {
			try {
				template = resources.getString(key);
				locale = resources.getLocale();
			} catch (NullPointerException e) {
				// ignore
			} catch (MissingResourceException e) {
				// ignore
			}
		}
		// The key fallback uses the English locale so any arguments are still formatted with a
		// known locale.
		if (template == null) {
			template = key;
			locale = Language.english.getLocale();
		}
		String rv;
		if (args != null && args.length > 0) {
			MessageFormat formatter = new MessageFormat("");
			formatter.setLocale(locale);
			formatter.applyPattern(template);
			rv = formatter.format(args);
		} else {
			rv = template;
		}
		return rv;
	}

	public Account getActiveAccount() {
		return activeAccount;
	}

	/**
	 * Null when no account is active, and that null is what every account-scoped DAO call then
	 * receives.
	 */
	public Long getActiveAccountId() {
		return activeAccount != null ? activeAccount.getId() : null;
	}
	
	public Font getDefaultFont() {
		return defaultFont;
	}

	public void setDefaultFont(Font defaultFont) {
		this.defaultFont = defaultFont;
	}

	/**
	 * Only replaces the reference; nothing is persisted and the default flag of either account is
	 * untouched.
	 */
	public void setActiveAccount(Account activeAccount) throws SQLException {
		this.activeAccount = activeAccount;
	}
	
	public List<Account> getAccounts() throws SQLException {
		AccountDao dao = DatabaseFactory.getDao(AccountDao.class);
		return dao.find();
	}

	/**
	 * Defaults to retro when no account is active.
	 */
	public Flavor getFlavor() {
		Flavor flavor = Flavor.retro;
		Account current = getActiveAccount();
		if (current != null) {
			flavor = current.getFlavor();
		}
		return flavor;
	}

	/**
	 * False when no account is active.
	 */
	public boolean isOutpost() {
		boolean rv = false;
		Account current = getActiveAccount();
		if (current != null) {
			rv = current.isOutpost();
		}
		return rv;
	}

	public List<Alliance> getAlliances() throws SQLException {
		return getAlliances(getActiveAccountId());
	}
	
	public List<Alliance> getAlliances(Long account) throws SQLException {
		AllianceDao dao = DatabaseFactory.getDao(AllianceDao.class);
		return dao.find(account);
	}
	
	public List<Player> getPlayers() throws SQLException {
		return getPlayers(getActiveAccountId());
	}
	
	public List<Player> getPlayers(Long account) throws SQLException {
		PlayerDao dao = DatabaseFactory.getDao(PlayerDao.class);
		return dao.find(account);
	}
	
	public List<Planet> getPlanets() throws SQLException {
		return getPlanets(getActiveAccountId());
	}

	public List<Planet> getPlanets(Long account) throws SQLException {
		PlanetDao dao = DatabaseFactory.getDao(PlanetDao.class);
		return dao.find(account);
	}

	/**
	 * Queries the id range built from slots 1 and 16 of the given galaxy and system, for the
	 * active account.
	 */
	public List<Planet> getPlanetsOfSystem(int galaxy, int system) throws SQLException {
		int startPosition = Position.createId(galaxy, system, 1);
		int endPosition = Position.createId(galaxy, system, 16);
		PlanetDao dao = DatabaseFactory.getDao(PlanetDao.class);
		return dao.findByPosition(getActiveAccountId(), startPosition, endPosition);
	}
	
	public Planet getPlanetHere(int position) throws SQLException {
		PlanetDao dao = DatabaseFactory.getDao(PlanetDao.class);
		return dao.find(getActiveAccountId(), position);
	}

	public BlackHole getBlackHole(int position) throws SQLException {
		BlackHoleDao dao = DatabaseFactory.getDao(BlackHoleDao.class);
		return dao.find(getActiveAccountId(), position);
	}

	public List<BlackHole> getBlackHoles() throws SQLException {
		return getBlackHoles(getActiveAccountId());
	}

	public List<BlackHole> getBlackHoles(Long account) throws SQLException {
		BlackHoleDao dao = DatabaseFactory.getDao(BlackHoleDao.class);
		return dao.find(account);
	}

	/**
	 * Uses the planet's own account rather than the active one; the boolean separates planet
	 * reports from asteroid reports at the same position.
	 */
	public List<SpyReport> getSpyReportsForPlanet(Planet planet) throws SQLException {
		SpyReportDao dao = DatabaseFactory.getDao(SpyReportDao.class);
		return dao.find(planet.getAccount(), planet.getPosition(), false);
	}

	public List<SpyReport> getSpyReportsForAsteroid(Planet planet) throws SQLException {
		SpyReportDao dao = DatabaseFactory.getDao(SpyReportDao.class);
		return dao.find(planet.getAccount(), planet.getPosition(), true);
	}

	public List<SpyReport> getSpyReports() throws SQLException {
		return getSpyReports(getActiveAccountId());
	}

	public List<SpyReport> getSpyReports(Long account) throws SQLException {
		SpyReportDao dao = DatabaseFactory.getDao(SpyReportDao.class);
		return dao.findByAccount(account);
	}

	public List<BattleReport> getBattleReportsForPlanet(Planet planet) throws SQLException {
		BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
		return dao.find(planet.getAccount(), planet.getPosition(), false);
	}

	public List<BattleReport> getBattleReportsForAsteroid(Planet planet) throws SQLException {
		BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
		return dao.find(planet.getAccount(), planet.getPosition(), true);
	}

	public List<BattleReport> getBattleReports() throws SQLException {
		return getBattleReports(getActiveAccountId());
	}
	
	public List<BattleReport> getBattleReports(Long account) throws SQLException {
		BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
		return dao.findByAccount(account);
	}

	/**
	 * A null or empty expression returns an empty mutable list without touching the database; a
	 * null priority drops the priority filter.
	 */
	public List<SpyReport> findSpyReportsByPlanetAndPriority(String expr, Priority priority) throws SQLException {
		List<SpyReport> result = new ArrayList<SpyReport>();
		if (expr != null && expr.length() > 0) {
			SpyReportDao dao = DatabaseFactory.getDao(SpyReportDao.class);
			if (priority != null) {
				result = dao.findByPlanetAndPriority(getActiveAccountId(), expr, priority);
			} else {
				result = dao.findByPlanet(getActiveAccountId(), expr);
			}
		}
		return result;
	}
	
	public List<SpyReport> findSpyReportsByPlayerAndPriority(String expr, Priority priority) throws SQLException {
		List<SpyReport> result = new ArrayList<SpyReport>();
		if (expr != null && expr.length() > 0) {
			SpyReportDao spyReportDao = DatabaseFactory.getDao(SpyReportDao.class);
			if (priority != null) {
				result = spyReportDao.findByDefender(getActiveAccountId(), expr, priority);
			} else {
				result = spyReportDao.findByDefender(getActiveAccountId(), expr);
			}
		}
		return result;
	}
	
	/**
	 * Reversed bounds collapse to a single instant, e.g. start 1000 and stop 400 become
	 * 1000..1000.
	 */
	public List<SpyReport> findSpyReportsByTimeAndPriority(long startTime, long stopTime, Priority priority) throws SQLException {
		if (stopTime < startTime) {
			stopTime = startTime;
		}
		SpyReportDao dao = DatabaseFactory.getDao(SpyReportDao.class);
		List<SpyReport> result;
		if (priority != null) {
			result = dao.findByTimeAndPriority(getActiveAccountId(), startTime, stopTime, priority);
		} else {
			result = dao.findByTime(getActiveAccountId(), startTime, stopTime);
		}
		return result;
	}

	/**
	 * Reversed positions are replaced by a window of 16 ids from the start, e.g. start id 5000 and
	 * stop id 3000 become 5000..5016. The initial empty list is always overwritten.
	 */
	public List<SpyReport> findSpyReportsBySystemsAndPriority(Position startPosition, Position stopPosition, Priority priority) throws SQLException {
		List<SpyReport> result = new ArrayList<SpyReport>();
		int startId = startPosition.getId();
		int stopId = stopPosition.getId();
		if (stopId < startId) {
			stopId = startId + 16;
		}
		SpyReportDao dao = DatabaseFactory.getDao(SpyReportDao.class);
		if (priority != null) {
			result = dao.findByPositionAndPriority(getActiveAccountId(), startId, stopId, priority);
		} else {
			result = dao.findByPosition(getActiveAccountId(), startId, stopId);
		}
		return result;
	}
	
	public List<BattleReport> findBattleReportsByTimeAndPriority(long startTime, long stopTime, Priority priority) throws SQLException {
		if (stopTime < startTime) {
			stopTime = startTime;
		}
		BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
		List<BattleReport> result;
		if (priority != null) {
			result = dao.findByTimeAndPriority(getActiveAccountId(), startTime, stopTime, priority);
		} else {
			result = dao.findByTime(getActiveAccountId(), startTime, stopTime);
		}
		return result;
	}

	public List<BattleReport> findBattleReportsBySystemsAndPriority(Position startPosition, Position stopPosition, Priority priority) throws SQLException {
		int startId = startPosition.getId();
		int stopId = stopPosition.getId();
		if (stopId < startId) {
			stopId = startId + 16;
		}
		BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
		List<BattleReport> result;
		if (priority != null) {
			result = dao.findByPositionAndPriority(getActiveAccountId(), startId, stopId, priority);
		} else {
			result = dao.findByPosition(getActiveAccountId(), startId, stopId);
		}
		return result;
	}

	/**
	 * Same contract as the spy report searches: an empty expression gives an empty result, a null
	 * priority means no priority filter.
	 */
	public List<BattleReport> findBattleReportsByDefenderAndPriority(String expr, Priority priority) throws SQLException {
		List<BattleReport> result = new ArrayList<BattleReport>();
		if (expr != null && expr.length() > 0) {
			BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
			if (priority != null) {
				result = dao.findByDefenderAndPriority(getActiveAccountId(), expr, priority);
			} else {
				result = dao.findByDefender(getActiveAccountId(), expr);
			}
		}
		return result;
	}
	
	public List<BattleReport> findBattleReportsByAttackerAndPriority(String expr, Priority priority) throws SQLException {
		List<BattleReport> result = new ArrayList<BattleReport>();
		if (expr != null && expr.length() > 0) {
			BattleReportDao dao = DatabaseFactory.getDao(BattleReportDao.class);
			if (priority != null) {
				result = dao.findByAttackerAndPriority(getActiveAccountId(), expr, priority);
			} else {
				result = dao.findByAttacker(getActiveAccountId(), expr);
			}
		}
		return result;
	}
	
	/**
	 * AttackStatus.all means no filter and returns every black hole of the active account.
	 */
	public List<BlackHole> findBlackHolesByAttackStatus(AttackStatus status) throws SQLException {
		BlackHoleDao dao = DatabaseFactory.getDao(BlackHoleDao.class);
		List<BlackHole> result;
		if (status == AttackStatus.all) {
			result = dao.find(getActiveAccountId());
		} else {
			result = dao.findByAttackStatus(getActiveAccountId(), status.getStatus());
		}
		return result;
	}
	
	/**
	 * BlackHoleLevel.all likewise skips the level filter.
	 */
	public List<BlackHole> findBlackHolesByLevel(BlackHoleLevel level) throws SQLException {
		BlackHoleDao dao = DatabaseFactory.getDao(BlackHoleDao.class);
		List<BlackHole> result;
		if (level == BlackHoleLevel.all) {
			result = dao.find(getActiveAccountId());
		} else {
			result = dao.findByLevel(getActiveAccountId(), level.getLevel());
		}
		return result;
	}
	
	/**
	 * Same reversed-range rule as the report searches: the stop id becomes start id plus 16.
	 */
	public List<BlackHole> findBlackHolesBySystems(Position startPosition, Position stopPosition) throws SQLException {
		int startId = startPosition.getId();
		int stopId = stopPosition.getId();
		if (stopId < startId) {
			stopId = startId + 16;
		}
		BlackHoleDao dao = DatabaseFactory.getDao(BlackHoleDao.class);
		return dao.findByPosition(getActiveAccountId(), startId, stopId);
	}
	
	/**
	 * Null is ignored. The DAO is looked up by the object's exact runtime class and the row
	 * removed by id; nothing is committed.
	 */
	public<T extends DbObject<T>> void delete(T data) throws SQLException {
		if (data != null) {
			getDao(data.getClass()).delete(data.getId());
		}
	}
	
	/**
	 * The DAO is chosen by the runtime class, and its save result is passed back to the caller.
	 */
	public<T extends DbObject<T>> T save(T data) throws SQLException {
		BaseDao<T> dao = getDao(data.getClass());
		return dao.save(data);
	}
	
	/**
	 * Counts only rows belonging to the active account.
	 */
	public<T extends DbObject<T>> long getCount(Class<T> dbClass) throws SQLException {
		return getDao(dbClass).countByAccount(getActiveAccountId());
	}

	public String getConfigFile() {
		return DatabaseFactory.getConfigFile();
	}

	/**
	 * A player is deleted only when no planet names it as owner; the return value reports whether
	 * that happened.
	 */
	public boolean deleteOrphanedPlayer(Player player) throws SQLException {
		boolean rv = false;
		PlanetDao dao = DatabaseFactory.getDao(PlanetDao.class);
		if (dao.countByOwnerId(player.getId()) == 0) {
			delete(player);
			rv = true;
		}
		return rv;
	}

	/**
	 * Likewise, an alliance is deleted only when no player belongs to it.
	 */
	public boolean deleteOrphanedAlliance(Alliance alliance) throws SQLException {
		boolean rv = false;
		PlayerDao dao = DatabaseFactory.getDao(PlayerDao.class);
		if (dao.countByAllianceId(alliance.getId()) == 0) {
			delete(alliance);
			rv = true;
		}
		return rv;
	}
	
	public void commit() throws SQLException {
		DatabaseFactory.commit();
	}

	public void rollback() throws SQLException {
		DatabaseFactory.rollback();
	}
	
	/**
	 * Players are purged before alliances, because the alliance check counts players and would
	 * otherwise still see players about to be removed.
	 */
	protected void cleanupOrphans() throws SQLException {
		cleanupOrphanedPlayers();
		cleanupOrphanedAlliances();
	}
	
	/**
	 * Reports whether the DAO returned a nonzero count; cleanupOrphans ignores the result.
	 */
	private boolean cleanupOrphanedAlliances() throws SQLException {
		AllianceDao allianceDao = DatabaseFactory.getDao(AllianceDao.class);
		return allianceDao.cleanupOrphanedAlliances() != 0;
	}
	
	private boolean cleanupOrphanedPlayers() throws SQLException {
		PlayerDao playerDao = DatabaseFactory.getDao(PlayerDao.class);
		return playerDao.cleanupOrphanedPlayers() != 0;
	}
	
	/**
	 * Every failure, including a file that is not gzip data, is printed and yields null; the raw
	 * stream is closed in the finally block even when decompression never started.
	 */
	private Document readFile(File inFile) {
		Document doc = null;
		FileInputStream is = null;
		if (xmlParser != null && inFile.exists()) {
			try {
				is = new FileInputStream(inFile);
				GZIPInputStream gzis = new GZIPInputStream(is, defaultBufferSize);
				doc = xmlParser.getDocument(gzis);
				gzis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						// ignore
					}
				}
			}
		}
		return doc;
	}

	/**
	 * The target file is created or truncated before any data is written.
	 */
	private void saveFile(File outFile, Document doc) throws IOException {
		if (xmlParser != null) {
			FileOutputStream os = new FileOutputStream(outFile);
			try {
				GZIPOutputStream gzos = new GZIPOutputStream(os, defaultBufferSize);
				xmlParser.writeDocument(gzos, doc);
				// finish writes the gzip trailer before closing. Write errors go to the caller,
				// and the file is closed in any case.
				gzos.finish();
				gzos.close();
			} finally {
				os.close();
			}
		}
	}

	/**
	 * Keeps only digits, so separators, signs and units vanish: "1.234.567" gives 1234567, "-5"
	 * gives 5, "abc" gives 0, and null or blank gives 0. More than nineteen digits exceed the long
	 * range and Long.parseLong throws NumberFormatException.
	 */
	public static long parseLongAttribute(String value) {
		long rv = 0;
		if (value != null && value.trim().length() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(value.toString());
			// Walking backward keeps the indices still to be visited valid after each
			// deleteCharAt.
			for (int i = sb.length() - 1; i >= 0; i--) {
				char ch = sb.charAt(i);
				if (!Character.isDigit(ch)) {
					sb.deleteCharAt(i);
				}
			}
			// Long.parseLong rejects an empty string, so a value with no digits becomes "0".
			if (sb.length() == 0) {
				sb.append('0');
			}
			rv = Long.parseLong(sb.toString());
		}
		return rv;
	}
	
	public static Icon getIcon(String path) {
		ImageIcon rv = null;
		URL url = null;
		try {
			// Resolves the path against this class, so a path without a leading slash is relative
			// to the belvevan package. Any failure, or a missing resource, gives null.
			url = DataManager.class.getResource(path);
		} catch (Exception ex) {
			// ignore
		}
		if (url != null) {
			// The path doubles as the icon's description.
			rv = new ImageIcon(url, path);
		}
		return rv;
	}
	
	/**
	 * Works with the view's directory and extension, which shadow this class's fields of the same
	 * names. Returns null on cancel, on a declined overwrite or on an error, which is shown in a
	 * modal dialog.
	 */
	protected File getFile(ImportExportPane view, boolean save) {
		File rv = null;
		File currentDir = view.getCurrentDir();
		String extension = view.getExtension();
		MainFrame mainFrame = view.getMainFrame();
		JFileChooser chooser = new JFileChooser(currentDir);
		FileFilter filter = new SiToolFileFilter("SI Archive files", extension);
		int nOption;

		chooser.addChoosableFileFilter(filter);
		if (save) {
			chooser.setDialogTitle(getI18nText("save", "SI Archive"));
		} else {
			chooser.setDialogTitle(getI18nText("load", "SI Archive"));
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		if (save) {
			// Pre-fills the file name suggested by the view.
			chooser.setSelectedFile(new File(currentDir, view.getFileName()));
			nOption = chooser.showSaveDialog(mainFrame);
		} else {
			nOption = chooser.showOpenDialog(mainFrame);
		}
		if (nOption == JFileChooser.APPROVE_OPTION) {
			// Stores the chosen directory on the view so its next dialog opens there.
			view.setCurrentDir(chooser.getCurrentDirectory().getAbsoluteFile());
			if (save) {
				try {
					String outputFileName = chooser.getSelectedFile().getAbsolutePath();
					// Appends the extension when missing, so "backup" becomes "backup" plus the
					// view's extension; a name already ending in it is left as is.
					if (!outputFileName.endsWith(extension)) {
						outputFileName += extension;
					}
					File outputFile = new File(outputFileName);
					nOption = JOptionPane.OK_OPTION;
					if (outputFile.exists()) {
						String fileExists = getI18nText("file.exists");
						String confirm = getI18nText("confirm.overwrite");
						nOption = JOptionPane.showConfirmDialog(mainFrame, fileExists, confirm, JOptionPane.YES_NO_OPTION);
					}
					// YES_OPTION and OK_OPTION share the value 0 in Swing, so Yes accepts the
					// overwrite while No or closing the dialog leaves the result null.
					if (nOption == JOptionPane.OK_OPTION) {
						rv = outputFile;
					}
				} catch (Exception ex) {
					JOptionPane pane = new JOptionPane(ex.getMessage(), JOptionPane.ERROR_MESSAGE);
					mainFrame.showModalBox(pane.createDialog(mainFrame, ex.getMessage()));
				}
			} else {
				// Loading does not check that the file exists; readFile returns null for a missing
				// file.
				rv = chooser.getSelectedFile().getAbsoluteFile();
			}
		}
		return rv;
	}
	
	/**
	 * Inserts the separator every three digits from the right: 1234567 gives 1,234,567 with a
	 * comma separator. For negatives, index 1 falls right after the minus sign and is skipped, so
	 * -123 stays -123 and -1234 becomes -1,234.
	 */
	public static String format(long value) {
		StringBuilder sb = new StringBuilder();
		boolean negative = value < 0;
		sb.append(value);
		for (int i = sb.length() - 3; i > 0; i -= 3) {
			if (!negative || i > 1) {
				sb.insert(i, groupingSeparator);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reversed bounds collapse to the start position, unlike the position searches that widen the
	 * range by 16.
	 */
	public List<Long> findPlayerIdsByPosition(int startPosition, int endPosition) throws SQLException {
		if (endPosition < startPosition) {
			endPosition = startPosition;
		}
		PlanetDao dao = DatabaseFactory.getDao(PlanetDao.class);
		return dao.findOwnerIdsByPosition(getActiveAccountId(), startPosition, endPosition);
	}

	/**
	 * Same collapse of reversed bounds as findPlayerIdsByPosition.
	 */
	public Long findMinTimeByPosition(int startPosition, int endPosition) throws SQLException {
		if (endPosition < startPosition) {
			endPosition = startPosition;
		}
		PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
		return planetDao.minTimeByPosition(getActiveAccountId(), startPosition, endPosition);
	}

	public Map<Integer, Long> findMinTimes() throws SQLException {
		PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
		return planetDao.minTimeByPosition(getActiveAccountId());
	}

	public List<Planet> findPlanetsByAlliance(String expr) throws SQLException {
		List<Planet> result = new ArrayList<Planet>();
		if (expr != null && expr.length() > 0) {
			PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
			result = planetDao.findByAllianceName(getActiveAccountId(), expr);
		}
		return result;
	}
	
	/**
	 * Status.none means no status filter; any other value, including null, goes to the filtered
	 * query.
	 */
	public List<Planet> findPlanetsByNameAndStatus(String expr, Status status) throws SQLException {
		List<Planet> result = new ArrayList<Planet>();
		if (expr != null && expr.length() > 0) {
			PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
			if (status != Status.none) {
				result = planetDao.findByNameExpr(getActiveAccountId(), expr, status);
			} else {
				result = planetDao.findByNameExpr(getActiveAccountId(), expr);
			}
		}
		return result;
	}

	public List<Planet> findPlanetsByPlayerNameAndStatus(String expr, Status status) throws SQLException {
		List<Planet> result = new ArrayList<Planet>();
		if (expr != null && expr.length() > 0) {
			PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
			if (status != Status.none) {
				result = planetDao.findByOwnerExpr(getActiveAccountId(), expr, status);
			} else {
				result = planetDao.findByOwnerExpr(getActiveAccountId(), expr);
			}
		}
		return result;
	}

	/**
	 * Reversed positions widen to start id plus 16, as in the report searches.
	 */
	public List<Planet> findPlanetsBySystemsAndStatus(Position startPosition, Position stopPosition, Status status) throws SQLException {
		List<Planet> result = new ArrayList<Planet>();
		int startId = startPosition.getId();
		int stopId = stopPosition.getId();
		if (stopId < startId) {
			stopId = startId + 16;
		}
		PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
		if (status != Status.none) {
			result = planetDao.findByPosition(getActiveAccountId(), startId, stopId, status);
		} else {
			result = planetDao.findByPosition(getActiveAccountId(), startId, stopId);
		}
		return result;
	}

	/**
	 * Reversed point bounds collapse to startPoints, e.g. 500 and 200 become 500..500.
	 */
	public List<Planet> findPlanetsByPlayerPointsAndStatus(long startPoints, long stopPoints, Status status) throws SQLException {
		List<Planet> result = new ArrayList<Planet>();
		if (stopPoints < startPoints) {
			stopPoints = startPoints;
		}
		PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
		if (status != Status.none) {
			result = planetDao.findByPoints(getActiveAccountId(), startPoints, stopPoints, status);
		} else {
			result = planetDao.findByPoints(getActiveAccountId(), startPoints, stopPoints);
		}
		return result;
	}

	public void removePlanets(Collection<Planet> planets) throws SQLException {
		removeRecords(planets);
	}

	/**
	 * Planets are deleted one by one while their distinct owners are collected; owners left
	 * without planets and then their emptied alliances are removed afterwards.
	 */
	public void removePlanetsCascade(List<Planet> planets) throws SQLException {
		Collection<Player> owners = new HashSet<Player>();
		for (Planet planet : planets) {
			owners.add(planet.getOwner());
			delete(planet);
		}

		removeOrphanedPlayers(owners);
	}

	
	/**
	 * Each alliance is read before its player is deleted, and alliances are checked only after all
	 * players, so an alliance losing several members is tested once with every deletion already
	 * done. Null owners are skipped.
	 */
	public void removeOrphanedPlayers(Collection<Player> owners) throws SQLException {
		Set<Alliance> alliances = new HashSet<Alliance>();
		for (Player owner : owners) {
			if (owner != null) {
				Alliance alliance = owner.getAlliance();
				if (deleteOrphanedPlayer(owner)) {
					if (alliance != null) {
						alliances.add(alliance);
					}
				}
			}
		}
		for (Alliance alliance : alliances) {
			deleteOrphanedAlliance(alliance);
		}
	}
	
	public void removeOrphanedAlliances(Collection<Alliance> alliances) throws SQLException {
		for (Alliance alliance : alliances) {
			deleteOrphanedAlliance(alliance);
		}
	}

	/**
	 * Each record is deleted individually through delete; nothing is committed.
	 */
	public <T extends DbObject<T>> void removeRecords(Collection<T> oldRecords) throws SQLException {
		for (T record : oldRecords) {
			delete(record);
		}
	}

	/**
	 * The system's own id uses slot 0 while the planets come from slots 1 to 16; null when the
	 * active account has no planets stored there.
	 */
	public PlanetarySystem getSystem(int galaxy, int system) throws SQLException {
		int position = Position.createId(galaxy, system, 0);
		PlanetarySystem result = null;
		PlanetDao planetDao = DatabaseFactory.getDao(PlanetDao.class);
		int startPosition = Position.createId(galaxy, system, 1);
		int endPosition = Position.createId(galaxy, system, 16);
		List<Planet> planets = planetDao.findByPosition(getActiveAccountId(), startPosition, endPosition);
		if (planets.size() > 0) {
			result = new PlanetarySystem(position, planets);
		}
		return result;
	}

	/**
	 * The unchecked cast rests on daoMapping pairing each class with its own DAO.
	 */
	private<T extends DbObject<T>> BaseDao<T> getDao(Class<T> clazz) {
		@SuppressWarnings("unchecked")
		BaseDao<T> dao = (BaseDao<T>) DatabaseFactory.getDao(daoMapping.get(clazz));
		return dao;
	}

	/**
	 * Read from and written to config, which close persists.
	 */
	public LaFStyle getCurrentStyle() {
		return config.getLafStyle();
	}

	public void setCurrentStyle(LaFStyle style) {
		config.setLafStyle(style);
	}

}
