/*
 * Describes a paged GET request to /notifications whose reply is read as a NotificationsResponse;
 * paging comes from PagedApiRequest, so this class only supplies the path and method.
 */
package com.norrenia.fs.api.request.notification;

import com.norrenia.fs.api.request.base.PagedApiRequest;
import com.norrenia.fs.api.response.notification.NotificationsResponse;

import org.springframework.http.HttpMethod;

public class GetNotificationListRequest extends PagedApiRequest<NotificationsResponse> {
    public GetNotificationListRequest() {
        super(NotificationsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "/notifications";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

}
