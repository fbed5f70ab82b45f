package com.norrenia.fs.api;

import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;

/**
 * Runs the app's API requests off the main thread and caches replies as Jackson 2 JSON.
 */
public class FantasySpiceService extends Jackson2SpringAndroidSpiceService {
}
