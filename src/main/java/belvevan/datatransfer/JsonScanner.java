package belvevan.datatransfer;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import belvevan.DataManager;
import belvevan.components.Cost;
import belvevan.components.Position;
import belvevan.components.Ship;
import belvevan.components.Status;
import belvevan.imports.DateParser;
import belvevan.json.PlanetType;
import belvevan.json.battlereport.BattleReportBean;
import belvevan.json.galaxy.BlackHoleBean;
import belvevan.json.galaxy.GalaxyBean;
import belvevan.json.galaxy.PlanetBean;
import belvevan.json.galaxy.RewardsBean;
import belvevan.json.galaxy.RubbleFieldBean;
import belvevan.json.galaxy.TaskBean;
import belvevan.json.galaxy.UserBean;
import belvevan.json.spyreport.SpyReportBean;
import belvevan.persistence.Alliance;
import belvevan.persistence.BattleReport;
import belvevan.persistence.BlackHole;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.persistence.SpyReport;

/**
 * Static helpers that copy fields from parsed game JSON beans into persistence objects. Report
 * scans only fill in the target bean, while the galaxy scan writes to the database through the
 * data manager.
 */
public class JsonScanner 
{
	/**
	 * Parses a single BattleReport JSON document.
	 *  
	 * IMPORTANT: the battleReportBean should be ONLY a battle report here!
	 * 
	 * @param battleReport result bean
	 * @param battleReportBean source bean
	 * @param dataManager data manager
	 */
	public static void scanBattleReportJSON(BattleReport battleReport, BattleReportBean battleReportBean, DataManager dataManager)
	{
		// The insert date becomes the report's creation time. Every nested getter below is
		// dereferenced without a null check, so each sub-bean must be present.
		long creationTime = DateParser.parse(battleReportBean.getInsertDate());
		battleReport.setCreationTime(creationTime);
		String attacker = battleReportBean.getAllianceAttackMember();
		// An alliance attack member takes precedence as the attacker name. Only when it is null or
		// empty does the attacker's own nickname get used.
		if (attacker == null || attacker.length() == 0)
			attacker = battleReportBean.getAttacker().getNickname();
		battleReport.setAttacker(attacker);
		battleReport.setDefender(battleReportBean.getDefender().getNickname());
		battleReport.setPosition(battleReportBean.getDestinationPlanet().getCoords());
		battleReport.setPlanetName(battleReportBean.getDestinationPlanet().getName());
		// A destination of type MOON is stored as the asteroid flag. Every other planet type
		// stores false.
		battleReport.setAsteroid(battleReportBean.getDestinationPlanet().getType() == PlanetType.MOON);
	}
	
	
	/**
	 * Parses a single SpyReport JSON document.
	 * 
	 * IMPORTANT: the spyReportBean should be ONLY a spy report here.
	 *   
	 * @param spyReport result bean
	 * @param spyReportBean source bean
	 * @param dataManager data manager
	 */
	public static void scanSpyReportJSON(SpyReport spyReport, SpyReportBean spyReportBean, DataManager dataManager)
	{
		long creationTime = DateParser.parse(spyReportBean.getInsertDate());
		spyReport.setCreationTime(creationTime);
		spyReport.setPosition(spyReportBean.getPlanet().getCoords());
		spyReport.setPlanetName(spyReportBean.getPlanet().getName());
		spyReport.setAsteroid(spyReportBean.getPlanet().getType() == PlanetType.MOON);
	}
	
	
	/**
	 * Imports a galaxy JSON document.
	 *   
	 * @param galaxyBean the GalaxyJSON bean
	 * @param dataManager data manager
	 * @return position 
	 * @throws SQLException if something is wrong with DB
	 */
	public static Position scanGalaxyJSON(GalaxyBean galaxyBean, DataManager dataManager) throws SQLException
	{
		int currentGalaxy = galaxyBean.getPosition().getGalaxy();
		int currentSystem = galaxyBean.getPosition().getSystem();
		//position only valid if either outpost flag AND outpost galaxy OR no outpost flag and not outpost galaxy
		if (!(dataManager.isOutpost() ^ currentGalaxy == dataManager.getFlavor().getOutpostGalaxy())) 
		{
			// Collect the owners and alliances currently stored for this system before overwriting
			// it. Afterwards they are handed to the orphan cleanup, which decides which of them
			// have lost all references.
			Set<Player> unusedPlayers = new HashSet<Player>();
			Set<Alliance> unusedAlliances = new HashSet<Alliance>();
	    	// A system not yet stored yields null. Nothing is collected then, and the cleanup gets
	    	// empty sets.
	    	if (dataManager.getSystem(currentGalaxy, currentSystem) != null)
	    		for (Planet planetHere : dataManager.getSystem(currentGalaxy, currentSystem).getPlanets())
	    		{
	    			Player player = planetHere.getOwner();
	    			if (player != null)
	    			{
	    				unusedPlayers.add(player);
	    				Alliance alliance = player.getAlliance();
	    				if (alliance != null) 
	    					unusedAlliances.add(alliance);
	    			}	    				
	    		}
	    	long timeStamp = galaxyBean.getInfo().getTs();
    		// The black hole and the planets are both saved before the orphan removal. Running the
    		// cleanup first would see the old ownership and could drop players who still own
    		// planets.
    		saveBlackHole(dataManager, currentGalaxy, currentSystem, galaxyBean.getHole(), timeStamp);
    		savePlanets(dataManager, galaxyBean.getPlanets().values(), timeStamp);
    		dataManager.removeOrphanedPlayers(unusedPlayers);
    		dataManager.removeOrphanedAlliances(unusedAlliances);
		}
		else
		{
			//return invalid position (galaxy too low, actually)
    		currentGalaxy = 0;
    		currentSystem = 0;
		}
		return new Position(currentGalaxy, currentSystem, 1);
	}


	/**
	 * Updates the black hole in the database.
	 * 
	 * @param dataManager data manager
	 * @param currentGalaxy current galaxy
	 * @param currentSystem current system
	 * @param holeBean input bean
	 * @param timeStamp new timestamp
	 * @throws SQLException database error
	 */
	private static void saveBlackHole(DataManager dataManager, int currentGalaxy, int currentSystem, BlackHoleBean holeBean, long timeStamp) throws SQLException
	{
		// A black hole occupies planet slot 0 of its system, so its id never collides with a
		// planet id (slots 1 to 16).
		int blackHolePosition = Position.createId(currentGalaxy, currentSystem, 0);
		// An absent hole bean means the system no longer has one, so any stored black hole at slot
		// 0 is deleted instead.
		if (holeBean != null)
		{
			BlackHole blackHole = new BlackHole();
			blackHole.setAccount(dataManager.getActiveAccountId());
			blackHole.setPosition(blackHolePosition);
			blackHole.setUpdateTime(timeStamp);
			blackHole.setSetup(holeBean.isSetup());
			blackHole.setLevel(holeBean.getLevel());
			blackHole.setAttacked(holeBean.isAttacked());
			blackHole.setUpgradeTime(holeBean.getUpgrade());
			RewardsBean rewardsBean = holeBean.getRewards(); 
			// Rewards and tasks are optional. When either is missing, the matching fields keep
			// whatever defaults a new BlackHole has.
			if (rewardsBean != null)
			{
				blackHole.setSpice(rewardsBean.getSpice());
				blackHole.setStars(rewardsBean.getStars());
				blackHole.setEmblems(rewardsBean.getEmblems());
			}
			TaskBean taskBean = holeBean.getTasks();
			if (taskBean != null)
			{
				blackHole.setPower(taskBean.getPower());
				Map<Ship, Long> shipMap = new HashMap<Ship, Long>();
				for (Map.Entry<String, Long> ship : taskBean.getShips().entrySet())
				{
					// Ship keys arrive as string ids and are mapped to Ship values. Two ids
					// mapping to the same Ship keep only the later count.
					shipMap.put(Ship.fromId(ship.getKey()), ship.getValue());
				}
				blackHole.setShips(shipMap);
			}
			dataManager.save(blackHole);
		}
		else
		{
			BlackHole previousBlackHole = dataManager.getBlackHole(blackHolePosition);
			if (previousBlackHole != null)
				dataManager.delete(previousBlackHole);
		}
	}
	
	
	/**
	 * Updates planet and player mappings in the database.
	 * 
	 * @param dataManager data manager
	 * @param planetBeans all beans planet collection
	 * @param timeStamp new timestamp
	 * @throws SQLException database error
	 */
	private static void savePlanets(DataManager dataManager, Collection<PlanetBean> planetBeans, long timeStamp) throws SQLException
	{
		for (PlanetBean planetBean : planetBeans)
		{
			UserBean userBean = planetBean.getUser();
			int currentPlanetId = Position.createId(planetBean.getCoords());
			// Every record written here belongs to the currently active account.
			Long activeAccountId = dataManager.getActiveAccountId();
			
			Planet planet = new Planet();
			planet.setAccount(activeAccountId);
			planet.setPosition(currentPlanetId);
			planet.setEvent(planetBean.isIsEventPlanet());
			RubbleFieldBean rubbleField = planetBean.getRubblefield();
			if (rubbleField != null)
				planet.setDebris(new Cost(rubbleField.getIron(), rubbleField.getMetal(), rubbleField.getKryptonite(), rubbleField.getSpice()));
			planet.setUpdateTime(timeStamp);
			
			if (userBean != null)
			{
				planet.setName(planetBean.getName());
				planet.setAsteroid(planetBean.isHasAstro());
				
				// Planets, players and alliances imported here all get retainNotes set, marking
				// them as non-temporary.
				planet.setRetainNotes(true); //always treat imported planets as non-temporary
				
				Player player = new Player();
				player.setAccount(activeAccountId);
				player.setName(userBean.getNickname());
				player.setTitle(userBean.getTitle());
				player.setPlayerId(userBean.getId());
				player.setSpecialization(userBean.getSpec().getSpecialization());
				player.setPoints(userBean.getRanking());
				player.setSpiceValue(userBean.getSpice());
				player.setStatus(convertStatus(userBean.getStatus()));
				// A missing secondary status maps to Status.none rather than going through
				// convertStatus, which would be handed null.
				player.setSecondaryStatus(userBean.getSecondaryStatus()!=null?convertStatus(userBean.getSecondaryStatus()):Status.none);
				
				// Players without an alliance still get an alliance record, with id 0 and an empty
				// name. The saved result replaces the local object so the player links to the
				// stored instance.
				Alliance alliance = new Alliance();
				alliance.setAccount(activeAccountId);
				alliance.setAllianceId(0L);
				alliance.setName("");
				alliance.setUpdateTime(timeStamp);
				alliance.setRetainNotes(true); //treat imported alliances as non-temporary
				if (userBean.getAlliance() != null) 
				{
					alliance.setAllianceId(userBean.getAlliance().getId());
					alliance.setName(userBean.getAlliance().getName());
					alliance.setTag(userBean.getAlliance().getTag());
				}
				alliance = dataManager.save(alliance);
				
				player.setAlliance(alliance);
				player.setUpdateTime(timeStamp);
				player.setRetainNotes(true);
				// The player is saved after its alliance, and the planet after its player, so each
				// reference points at an already saved object.
				player = dataManager.save(player);
				
				planet.setOwner(player);
				dataManager.save(planet);
			}
			else
			{
				// An unowned slot is only kept when it still carries a debris field or an event
				// flag. Otherwise the stored planet is removed entirely.
				if (planet.getDebris() == null && !planet.isEvent()) //just reset the player on the planet by deleting it, if there is no debris field or event on it
				{
					planet = dataManager.getPlanetHere(currentPlanetId);
					if (planet != null)
						dataManager.delete(planet);
				}
				else
				{
					planet.setRetainNotes(true);
					dataManager.save(planet);
				}
			}			
		}
	}
	
	/**
	 * Maps the JSON galaxy status onto the archive's Status. Admin becomes operator, vacationMode
	 * becomes vacation, and any value without a case becomes none.
	 */
	private static Status convertStatus(belvevan.json.galaxy.Status statusJson) 
	{
		Status status;
		switch (statusJson)
		{
			case admin:
				status = Status.operator;
				break;
			case noob:
				status = Status.noob;
				break;
			case locked:
				status = Status.locked;
				break;
			case vacationMode:
				status = Status.vacation;
				break;
			case inactive:
				status = Status.inactive;
				break;
			case friendly:
				status = Status.friendly;
				break;
			case enemy:
				status = Status.enemy;
				break;
			case bnd:
				status = Status.bnd;
				break;
			case nap:
				status = Status.nap;
				break;
			case wing:
				status = Status.wing;
				break;
			case strong:
				status = Status.strong;
				break;
			case own:
				status = Status.own;
				break;				
			case spectral:
				status = Status.spectral;
				break;
			default:
				status = Status.none;
		}
		return status;
	}
}
