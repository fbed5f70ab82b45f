package com.norrenia.fs.db;

import com.j256.ormlite.dao.Dao;
import com.norrenia.fs.api.pojo.League;

/**
 * LeagueDao is a specific instance of BaseDao
 *
 * @see BaseDao
 */
public class LeagueDao extends BaseDao<League, String> {
    public LeagueDao(Dao<League, String> aDao) {
        super(aDao);
    }
}
