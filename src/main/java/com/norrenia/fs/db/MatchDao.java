package com.norrenia.fs.db;

import com.j256.ormlite.dao.Dao;
import com.norrenia.fs.api.pojo.Match;

/**
 * MatchDao is a specific instance of BaseDao
 *
 * @see BaseDao
 */
public class MatchDao extends BaseDao<Match, String> {
    public MatchDao(Dao<Match, String> aDao) {
        super(aDao);
    }
}
