/*
 * Holds build-wide constants: the server tier, fixed to Prod so isDebugMode returns false, and the
 * config URL, built from the fs.root.url system property or a default root.
 */
package com.norrenia.fs;

public class FantasySuiteConfig {
	
    public static enum State { Dev, Staging, Prod };

    public static final State state = State.Prod;
    
	public static final String ROOT_WS_URL = System.getProperty("fs.root.url", "https://config-host.example");
	public static final String CONFIG_URL = ROOT_WS_URL + "/config.json";

	public static boolean isDebugMode() {
		return state == State.Dev || state == State.Staging;
	}
	
}
