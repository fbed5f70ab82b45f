/*
 * Describes a GET request to /notification/getSetting that carries no parameters of its own; the
 * base ApiRequest is given NotificationSettingsResponse as the reply type, matching its type
 * parameter.
 */
package com.norrenia.fs.api.request.notification;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.notification.NotificationSettingsResponse;

import org.springframework.http.HttpMethod;

public class GetNotificationSettingsRequest extends ApiRequest<NotificationSettingsResponse> {
    public GetNotificationSettingsRequest() {
        super(NotificationSettingsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "/notification/getSetting";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
