package com.norrenia.fs.api.response.notification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.NotificationSettings;
import com.norrenia.fs.api.response.base.Response;

/**
 * The Class NotificationSettingsResponse used to store data after parsing response to entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationSettingsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * Notification setting.
     */
    private NotificationSettings mSettings;

    // ********************************************************************************************

    /**
     * Gets the settings.
     *
     * @return The mSettings
     */
    public NotificationSettings getSettings() {
        // Null when the response had no "data" object, so callers must check before reading
        // individual settings from it.
        return mSettings;
    }

    /**
     * Sets the mSettings.
     *
     * @param aSettings The mSettings
     */
    @JsonProperty("data")
    public void setSettings(final NotificationSettings aSettings) {
        mSettings = aSettings;
    }
}
