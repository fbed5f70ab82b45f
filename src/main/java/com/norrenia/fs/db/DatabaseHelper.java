package com.norrenia.fs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.pojo.Match;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the database. This class also
 * provides the Data Access Objects (Daos) used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "fs.db";
    private static final int DATABASE_VERSION = 1;

    // the DAO objects we use to access the League and Match tables
    private LeagueDao mLeagueDao;
    private MatchDao mMatchDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.database_config);
    }

    public static DatabaseHelper getInstance(Context aContext) {
        return OpenHelperManager.getHelper(aContext, DatabaseHelper.class);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable
     * statements here to create the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase aSQLiteDatabase, ConnectionSource aConnectionSource) {
        try {
            TableUtils.createTable(aConnectionSource, League.class);
            TableUtils.createTable(aConnectionSource, Match.class);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to clear database", e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This
     * allows you to adjust the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase aSQLiteDatabase, ConnectionSource aConnectionSource,
                          int aOldVersion, int aNewVersion) {
        try {
            TableUtils.dropTable(aConnectionSource, League.class, true);
            TableUtils.dropTable(aConnectionSource, Match.class, true);

            onCreate(aSQLiteDatabase, aConnectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to upgrade database", e);
        }
    }

    public void clearDB() {
        try {
            TableUtils.clearTable(getConnectionSource(), League.class);
            TableUtils.clearTable(getConnectionSource(), Match.class);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to clear database", e);
        }
    }

    public LeagueDao getLeagueDao() {
        try {
            if (mLeagueDao == null) {
                Dao<League, String> leagueDao = getDao(League.class);
                mLeagueDao = new LeagueDao(leagueDao);

            }
            return mLeagueDao;
        } catch (SQLException e) {
            throw new RuntimeException("Failed  to get LeagueDao", e);
        }
    }

    public MatchDao getMatchDao() {
        try {
            if (mMatchDao == null) {
                Dao<Match, String> matchDao = getDao(Match.class);
                mMatchDao = new MatchDao(matchDao);

            }
            return mMatchDao;
        } catch (SQLException e) {
            throw new RuntimeException("Failed  to get MatchDao", e);
        }
    }
}
