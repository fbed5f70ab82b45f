package com.norrenia.fs.ui.notification;

/**
 * Constants used for push notification.
 * 
 */
public class PushExtra {
    /**
     * Extra keys read from an incoming push message's payload.
     */
    public static final String COLLAPSE_KEY = "collapse_key";
    public static final String MESSAGE = "message";
    public static final String FROM = "from";
    public static final String TYPE_ID = "typeID";
    public static final String LEVEL = "level";
    public static final String NOTIFICATION_ID = "notificationID";
    public static final String PLAYER_ID = "playerID";
    public static final String MATCH_ID = "matchID";
    public static final String ENTITY_ID = "entityID";

    /**
     * Single-letter values of the push type field for social events. They are matched exactly,
     * with no case folding in this class.
     */
    public static class PushType {
        public static final String NEW_POPP = "N";
        public static final String LIKE = "L";
        public static final String COMMENT = "C";
        public static final String NEW_DEAL = "D";
        public static final String SHARE = "S";
        public static final String FOLLOWER = "F";
        public static final String LEVEL_UP = "R";
    }
    
    /**
     * Type id codes for match events, one for each setting on the notification screen. They are
     * private, so callers go through the is... checks below.
     */
    private static class PushTypeId {
        public static final String PLAYER_INJURY = "PI";
        public static final String PLAYER_SCORED = "PS";
        public static final String GAME_STARTED = "GS";
        public static final String GAME_COMPLETED = "GC";
    }

    /**
     * Check type id is player injury or not.
     * 
     * @param aTypeId the type id.
     * 
     * @return true if type id is player injury otherwise false.
     */
    public static boolean isPlayerInjury(String aTypeId) {
        // equalsIgnoreCase returns false for null, so a message without a type id matches no check
        // and does not throw.
        return PushTypeId.PLAYER_INJURY.equalsIgnoreCase(aTypeId);
    }

    /**
     * Check type id is player score or not.
     * 
     * @param aTypeId the type id.
     * 
     * @return true if type id is player score otherwise false.
     */
    public static boolean isPlayerScore(String aTypeId) {
        return PushTypeId.PLAYER_SCORED.equalsIgnoreCase(aTypeId);
    }

    /**
     * Check type id is game started or not.
     * 
     * @param aTypeId the type id.
     * 
     * @return true if type id is game started otherwise false.
     */
    public static boolean isGameStarted(String aTypeId) {
        return PushTypeId.GAME_STARTED.equalsIgnoreCase(aTypeId);
    }

    /**
     * Check type id is game completed or not.
     * 
     * @param aTypeId the type id.
     * 
     * @return true if type id is game completed otherwise false.
     */
    public static boolean isGameCompleted(String aTypeId) {
        return PushTypeId.GAME_COMPLETED.equalsIgnoreCase(aTypeId);
    }
}
