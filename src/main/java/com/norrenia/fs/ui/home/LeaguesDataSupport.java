/*
 * Static helpers that keep league state in the default shared preferences and league rows in the
 * local database. Getters fall back to defaults when nothing is stored: week 1, the current
 * calendar year, and true for both expired flags. isNeedToUpdate combines the stored last-loaded
 * week with whether the league table has rows. addToDB clears the database and then writes each
 * league, logging and skipping any row that fails.
 */
package com.norrenia.fs.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.db.DatabaseHelper;
import com.norrenia.fs.db.LeagueDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaguesDataSupport {
	
	private static final String KEY_CURRENT_WEEK = "current.week";
	
	private static final String KEY_LAST_LOADED_WEEK = "last.loaded.week";
	
	private static final String  KEY_SEASION_YEAR = "seasion.year";
	
	private static final String  KEY_LEAGUE_EXPIRED = "league.expired";
	
	private static final String  KEY_MATCH_EXPIRED = "match.expired";
	/**
	 * @param aContext
	 * @return a number of the current week.
	 */
	public static int getCurrentWeek(Context aContext) {
		// Defaults to week 1 when no week has been stored yet.
		return pref(aContext).getInt(KEY_CURRENT_WEEK, 1);
	}
	
	public static void setCurrentWeek(Context aContext, int aCurrentWeek) {
		// commit writes synchronously and its boolean result is ignored. The expired setters below
		// use apply, which writes in the background.
		pref(aContext).edit().putInt(KEY_CURRENT_WEEK, aCurrentWeek).commit();
	}
	
	public static int getSeasionYear(Context aContext) {
		// With no stored value, the season year is today's calendar year.
		return pref(aContext).getInt(KEY_SEASION_YEAR, Calendar.getInstance().get(Calendar.YEAR));
	}
	
	public static void setSeasionYear(Context aContext, int aSeasionYear) {
		pref(aContext).edit().putInt(KEY_SEASION_YEAR, aSeasionYear).commit();
	}
	
	 public static boolean isLeagueExpired(Context aContext){
		 // Defaults to true, so leagues count as expired until the flag is set.
		 return pref(aContext).getBoolean(KEY_LEAGUE_EXPIRED, true);
	 }
	 
	 public static void setLeagueExpired(Context aContext, boolean isExpired) {
		 pref(aContext).edit().putBoolean(KEY_LEAGUE_EXPIRED, isExpired).apply();
	 }
	
	 public static boolean isMatchExpired(Context aContext){
		 return pref(aContext).getBoolean(KEY_MATCH_EXPIRED, true);
	 }
	 
	 public static void setMatchExpired(Context aContext, boolean isExpired) {
		 pref(aContext).edit().putBoolean(KEY_MATCH_EXPIRED, isExpired).apply();
	 }
	
	/** Check to see if database is correct.
	 * 
	 * @param aContext
	 * @return true when data is not correct and need update
	 */
	 public static boolean isNeedToUpdate(Context aContext) {
     	
		// A stored value of -1 means no load was ever recorded, and needToUpdate stays true.
		int lastLoaded = pref(aContext).getInt(KEY_LAST_LOADED_WEEK, -1);
         boolean needToUpdate = true;
         if (lastLoaded != -1) {
         	LeagueDao leagueDao = DatabaseHelper.getInstance(aContext).getLeagueDao();
     		try {
     			// Any stored league row means no update is needed, whatever the week. An empty
     			// table with no exception leaves needToUpdate true.
     			if (leagueDao.queryForAll().size() != 0 ) {
     				needToUpdate = false;
     			}
     		} catch(SQLException ex) {
     			//check the current week
     			int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
     			// The week check runs only when the query throws. With last loaded week 12 and
     			// current week 10, no update is needed. With 9 and 10, an update is needed.
     			if (lastLoaded >= currentWeek) {
     				needToUpdate = false;
     			}
     		}
         }
         return needToUpdate;
	}

	 @Deprecated
	 public static void setLastLoadedWeek(Context aContext){
		 // Stores the current WEEK_OF_YEAR from the default Calendar.
		 pref(aContext).edit().putInt(KEY_LAST_LOADED_WEEK, Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)).apply();
	 }
	 
	 @Deprecated
	 public static void setLastLoadedWeek(Context aContext, int aWeek) {
		 pref(aContext).edit().putInt(KEY_LAST_LOADED_WEEK, aWeek).apply();
	 }

	public static void addToDB(Context aContext, ArrayList<League> aLeagues) {
		// The database is cleared first, so the stored leagues are replaced by aLeagues rather
		// than merged with them.
		LeaguesDataSupport.clearDB(aContext);
		LeagueDao leagueDao = DatabaseHelper.getInstance(aContext).getLeagueDao();
		for (League league : aLeagues) {
			try {
				leagueDao.createOrUpdate(league);
			} catch(SQLException ex) {
				Log.e(LeaguesDataSupport.class.getSimpleName(), "Fail to create or update league : " + league.getId()); 
				// A failed league is logged by its id, and the loop goes on to write the remaining
				// leagues.
				continue;
			}
		}
	}
	
	public static void clearDB(Context aContext) {
		DatabaseHelper.getInstance(aContext).clearDB();
	}
	
	public static List<League> getLeagues(Context aContext) {
		LeagueDao leagueDao = DatabaseHelper.getInstance(aContext).getLeagueDao();
		List<League> leagues = null;
		try {
			leagues = leagueDao.queryForAll(); 
		} catch(SQLException ex) {
			// A query failure yields an empty list, so this path returns a list instead of
			// throwing.
			leagues = new ArrayList<League>();
		}
		return leagues;
	}
	
	private static SharedPreferences pref(Context aContext) {
		// All keys live in the app's default preferences file, which other code can read.
		return PreferenceManager.getDefaultSharedPreferences(aContext);
	}
	
}
