package com.norrenia.fs.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.request.base.PagedApiRequest;
import com.norrenia.fs.api.response.base.PagedResponse;

/**
 * API for endless adapters, adapters that continually load data in the background
 * as the user scrolls through the list.
 * This is a common implementation that does the pagination and queries the web service.
 *
 * @param <RESPONSE> Response class that derives from PagedResponse
 */
public abstract class PagingAdapterBase<RESPONSE extends PagedResponse> extends EndlessAdapter {
    private final PagedApiRequest mRequest;
    private boolean mLoadingData;
    protected Context mContext;
    private RESPONSE mResponse;
    private int mTotal;

    public PagingAdapterBase(Context aContext, ListAdapter aWrapped, PagedApiRequest aRequest) {
        super(aWrapped);
        mContext = aContext;
        mRequest = aRequest;
    }

    /**
     * Do the actual network calls required to load data from the web service
     * @return whether more pages remain to be loaded
     * @throws Exception For network problems
     */
    @Override
    protected boolean cacheInBackground() throws Exception {
        boolean hasMore = true;
        if (!mLoadingData) {
            mResponse = (RESPONSE) mRequest.loadDataFromNetwork();
            if (mResponse.getSuccess() == 1) {
                mTotal = mResponse.getData().getTotal();
                int page = mRequest.getPageNumber();
                hasMore = mResponse.getData().getTotal() > (mRequest.getPageSize() * page);
                if (hasMore) {
                    mRequest.setPageNumber(page + 1);
                }
                mLoadingData = false;
            }
            else if (mResponse.getErrors() != null) {
                throw new ServerException(mResponse.getErrors());
            }
            else {
                throw new ServerException(mResponse.getMessage());
            }
        }
        return hasMore;
    }

    /**
     * Add the loaded data to the existing data
     */
    @Override
    final protected void appendCachedData() {
        appendData(mResponse);
        mResponse = null;
    }

    public int getTotal() {
        return mTotal;
    }

    /**
     * Access the request that this adapter wraps
     * @return the wrapped request
     */
    public PagedApiRequest getWrappedRequest() {
        return mRequest;
    }

    /**
     * Reset the paged request to load the first page.
     */
    protected void reset() {
        mRequest.setPageNumber(0);
        mTotal = 0;
    }

    /**
     * Append data from a given response to the existing data.
     * @param aResponse The paged response to process
     */
    protected abstract void appendData(RESPONSE aResponse);

    /**
     * Access the view that should be shown while the next page of data is being loaded
     * @param aParent The parent view group
     * @return a progress view
     */
    @Override
    protected abstract View getPendingView(ViewGroup aParent);
}
