package com.norrenia.fs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.norrenia.fs.permission.C2D_MESSAGE";
    }
}
