/*
 * Builds a POST request to /notification/saveSetting that stores notification preferences. Each
 * setter adds one parameter: booleans go out as 1 or 0, and the postpone time goes out as the
 * given string. The constructor sets nothing, so only the options whose setters were called are
 * set on the request.
 */
package com.norrenia.fs.api.request.notification;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class SaveNotificationSettingRequest extends ApiRequest<Response> {
    public SaveNotificationSettingRequest() {
        super(Response.class);
    }

    /**
     * The master switch is sent under the key notificationMessages, not enable; true becomes 1 and
     * false becomes 0.
     */
    public void setEnable(boolean aEnable) {
        setParam("notificationMessages", aEnable ? 1 : 0);
    }

    public void setGameStarted(boolean enable) {
        setParam("gameStarted", enable ? 1 : 0);
    }

    public void setGameCompleted(boolean enable) {
        setParam("gameCompleted", enable ? 1 : 0);
    }

    public void setPlayerScored(boolean enable) {
        setParam("playerScored", enable ? 1 : 0);
    }

    public void setPlayerInjury(boolean enable) {
        setParam("playerInjury", enable ? 1 : 0);
    }

    /**
     * The string is passed through with no formatting or checking, so the caller supplies it in
     * its final form.
     */
    public void setPostponeTime(String aTime) {
        setParam("postponeTime", aTime);
    }

    @Override
    protected String getMethodUrl() {
        return "/notification/saveSetting";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
