package belvevan.reports;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.jr.ob.JSON;

import belvevan.DataManager;
import belvevan.components.Building;
import belvevan.components.Defense;
import belvevan.components.Ship;
import belvevan.json.spyreport.LevelBean;
import belvevan.json.spyreport.PlanetBean;
import belvevan.json.spyreport.SpyReportBean;
import belvevan.persistence.SpyReport;

/**
 * Reads the ships, defenses and buildings of a stored spy report. The galaxy view asks for every
 * planet on every repaint, so results are cached per report.
 */
public final class SpyReportParser {
	private static final int cacheSize = 1000;

	/** Results by report id (or by the data itself for unsaved reports), eldest dropped first. */
	private static final Map<Object, Parsed> cache = new LinkedHashMap<Object, Parsed>(64, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Object, Parsed> eldest) {
			// Access order (third constructor argument true) moves an entry to the end on get, so
			// the entry dropped above 1000 is the least recently used.
			return size() > cacheSize;
		}
	};

	private static final class Parsed {
		/**
		 * Kept so that a cached id whose report data has since changed is parsed again.
		 */
		final String data;
		final Map<Enum<?>, Long> result;

		Parsed(String data, Map<Enum<?>, Long> result) {
			this.data = data;
			this.result = result;
		}
	}

	private SpyReportParser() {
	}

	/**
	 * @return ships (never Ship.none) and defenses with their counts, buildings with their levels;
	 *         only positive values. Never null: an unreadable report gives an empty map.
	 */
	public static Map<Enum<?>, Long> scanSpyReport(SpyReport report, DataManager dataManager) {
		if (report == null || report.getData() == null) {
			return Collections.emptyMap();
		}
		String data = report.getData();
		// Unsaved reports have no id and are keyed by their data string.
		Object key = report.getId() != null ? report.getId() : data;
		// Parsing runs outside the lock, so two threads may parse the same report; the later put
		// replaces the earlier equal result.
		synchronized (cache) {
			Parsed parsed = cache.get(key);
			if (parsed != null && parsed.data.equals(data)) {
				return parsed.result;
			}
		}
		Map<Enum<?>, Long> result = new HashMap<Enum<?>, Long>();
		try {
			if (isJSON(data)) {
				scanJSON(data, result);
			} else {
				scanText(data, dataManager, result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure discards partial values; the empty map is cached and the report is not
			// parsed again until its data changes.
			result.clear();
		}
		// Unmodifiable because the same map is returned to every caller that hits the cache.
		result = Collections.unmodifiableMap(result);
		synchronized (cache) {
			cache.put(key, new Parsed(data, result));
		}
		return result;
	}

	/**
	 * @return true when the report data is a JSON document
	 */
	static boolean isJSON(String data) {
		// Leading whitespace is ignored; null data is never JSON.
		return data != null && data.trim().startsWith("{");
	}

	private static void scanJSON(String data, Map<Enum<?>, Long> result) throws Exception {
		PlanetBean planet = JSON.std.beanFrom(SpyReportBean.class, data).getPlanet();
		if (planet == null) {
			return;
		}
		if (planet.getShips() != null) {
			for (Map.Entry<String, Long> entry : planet.getShips().entrySet()) {
				Ship ship = Ship.fromId(entry.getKey());
				// Ships are skipped when fromId gives Ship.none; defenses and buildings are
				// skipped when it gives null.
				if (ship != Ship.none) {
					putPositive(result, ship, entry.getValue());
				}
			}
		}
		if (planet.getDefense() != null) {
			for (Map.Entry<String, Long> entry : planet.getDefense().entrySet()) {
				Defense defense = Defense.fromId(entry.getKey());
				if (defense != null) {
					putPositive(result, defense, entry.getValue());
				}
			}
		}
		if (planet.getBuildings() != null) {
			for (Map.Entry<String, LevelBean> entry : planet.getBuildings().entrySet()) {
				Building building = Building.fromId(entry.getKey());
				if (building != null && entry.getValue() != null) {
					putPositive(result, building, entry.getValue().getLevel());
				}
			}
		}
	}

	/**
	 * Best effort for plain text: a line holding the localized name of a constant followed by a
	 * number (after blanks, a tab, ':' or '=') gives its value.
	 */
	private static void scanText(String data, DataManager dataManager, Map<Enum<?>, Long> result) throws Exception {
		List<Enum<?>> constants = new ArrayList<Enum<?>>();
		Collections.addAll(constants, Ship.ships());
		Collections.addAll(constants, Defense.values());
		Collections.addAll(constants, Building.values());
		Map<Enum<?>, Pattern> patterns = new LinkedHashMap<Enum<?>, Pattern>();
		for (Enum<?> constant : constants) {
			// Constants with an empty localized name get no pattern.
			String name = dataManager.getI18nText(constant.name()).trim();
			if (!name.isEmpty()) {
				// The name must not be part of a longer word (no letter directly before or after).
				// Example: a line "<name>: 1.234" yields "1.234" in group 1 for
				// parseLongAttribute.
				patterns.put(constant, Pattern.compile("(?<!\\p{L})" + Pattern.quote(name) + "(?!\\p{L})[ \\t]*[:=]?[ \\t]*(\\d[\\d.,']*)",
						Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
			}
		}
		BufferedReader reader = new BufferedReader(new StringReader(data));
		String line;
		while ((line = reader.readLine()) != null) {
			for (Map.Entry<Enum<?>, Pattern> entry : patterns.entrySet()) {
				// For each constant only the first matching line counts; later lines cannot
				// overwrite it.
				if (!result.containsKey(entry.getKey())) {
					Matcher m = entry.getValue().matcher(line);
					if (m.find()) {
						putPositive(result, entry.getKey(), DataManager.parseLongAttribute(m.group(1)));
					}
				}
			}
		}
	}

	private static void putPositive(Map<Enum<?>, Long> result, Enum<?> key, Long value) {
		// Null, zero and negative values leave the key out of the result.
		if (value != null && value > 0) {
			result.put(key, value);
		}
	}
}
