/*
 * Adds page-size and page-number parameters on top of ApiRequest and reads them back, with
 * defaults when they have not been set.
 */
package com.norrenia.fs.api.request.base;

/**
 * Represent paged api request class.
 */
public abstract class PagedApiRequest<T> extends ApiRequest<T> {

    public static final int DEFAULT_PAGE_SIZE = 20;

    public PagedApiRequest(Class<T> clazz) {
        super(clazz);
    }

    public void setPageSize(int pageSize) {
        setParam("pageSize", pageSize);
    }

    public void setPageNumber(int pageNumber) {
        setParam("pageNumber", pageNumber);
    }

    public int getPageSize() {
        Object page = getParam("pageSize");
        // The stored value is turned into text and then parsed, so an Integer or a numeric string
        // both work, e.g. "50" gives 50; if unset it gives 20; non-numeric text throws
        // NumberFormatException.
        return page != null ? Integer.valueOf(String.valueOf(page)) : DEFAULT_PAGE_SIZE;
    }

    public int getPageNumber() {
        Object page = getParam("pageNumber");
        // If unset, the page number is 0.
        return page != null ? Integer.valueOf(String.valueOf(page)) : 0;
    }
}
