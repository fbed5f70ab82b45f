/*
 * Holds fixed string labels in groups: app launch events, paired list and detail views for each
 * match source, numeric count names, screen names, and keys for news items and Twitter users.
 * Nothing here is computed; each value is exactly the text written.
 */
package com.norrenia.fs.ui.common;

public class FlurryConstant {

    public static final String sFirstInstall = "First Install";
    public static final String sOpenApp = "Open App";

    /**
     * Each match source has a list-view label and a detail-view label, and the All pair covers
     * every source together.
     */
    public static final String sMflMatch = "Mfl Matches View";
    public static final String sMflMatchDetail = "MFl Match Detail View";
    public static final String sYahooMatch = "Yahoo Matches View";
    public static final String sYahooMatchDetail = "Yahoo Match Detail View";
    public static final String sAllMatch = "All Matches View";
    public static final String sAllMatchDetail = "All Match Detail View";

    /**
     * Names for numeric values, such as team and league totals, as opposed to the event names
     * above.
     */
    public static final String sCount = "Count";
    public static final String sTotalTeam = "Total Team";
    public static final String sTotalYahooLeague = "Total Yahoo League";
    public static final String sTotalLeague = "Total League";

    public static final String sRegisterScreen = "Register";
    public static final String sNewsFeed = "News Feed Screen";
    public static final String sTwitterFeed = "Twitter Feed Screen";
    public static final String sNotification = "Notification Screen";
    public static final String sMatchDetail = "Match Detail View";

    /**
     * Keys naming the fields of a single news item: its id, title, source, address and detail
     * text.
     */
    public static final String sNewsId = "News Id";
    public static final String sNewsTitle = "News Title";
    public static final String sNewsSource = "News Source";
    public static final String sNewsUrl = "News Url";
    public static final String sNewsDetails = "News Detail";

    public static final String sTwitterUserName = "Twitter User Name";
    public static final String sIndividualTwitterFeed = "Individual Twitter Feed Screen";
}
