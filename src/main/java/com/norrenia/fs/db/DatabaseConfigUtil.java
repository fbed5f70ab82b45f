package com.norrenia.fs.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Automatic file generation util for ORM lite.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Entry point.
     *
     * @param args array of arguments.
     * @throws SQLException  exception on sql querying.
     * @throws IOException   exception on reading/writing file.
     */
    public static void main(final String[] args) throws SQLException, IOException {

        // The path is relative to the working directory, so run this from the location where the
        // generated config file is expected (res/raw; the classes are read from ../../java).
        writeConfigFile(new File("database_config.txt"), new File("../../java"));
    }
}
