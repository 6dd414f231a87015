/*
 * Sends search and user-lookup requests to native code through the inherited mNativeHandler, and
 * passes their outcomes on to Java callbacks. Each request first stores its callback in a field
 * and then calls the native method. Later, getSearchResults or onSearchUser reads that field to
 * report success or failure. Only one callback is held per request kind, so a second call made
 * before the first result arrives replaces it, and both results then reach the newer callback.
 */
package com.solrevia.core.search;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class SearchEngine extends CoreObject
{
    private WebApiWithObjectResponse mSearchUserResponse;
    /**
     * Set by search and never cleared, so every later getSearchResults call reaches the same
     * callback.
     */
    private SearchResponse mSearchResponse;

    public static SearchEngine getInstance()
    {
        // Delegates to Director, so all callers share the instance Director holds.
        return Director.getInstance().getSearchEngine();
    }

    @Override
    public void dispose()
    {
    }

    public void search(QueryPattern queryPattern, String projectId, String query, SearchResponse searchResponse)
    {
        mSearchResponse = searchResponse;
        nativeGetToSearch(mNativeHandler, queryPattern.getValue(), projectId, query);
    }

    /**
     * A failure reports -1 as its code along with text. If no search has stored a callback, every
     * result array is dropped.
     */
    public void getSearchResults(boolean success, String text, Object[] tasks, Object[] files, Object[] events, Object[] docs, Object[] topics, String[] sResultLengths)
    {
        if (mSearchResponse != null)
        {
            if (success)
            {
                mSearchResponse.onSuccess(tasks, files, events, docs, topics, sResultLengths);
            }
            else
            {
                mSearchResponse.onFailure(text, -1);
            }
        }
    }

    public void searchUser(String query, WebApiWithObjectResponse response)
    {
        mSearchUserResponse = response;
        // mSearchUserResponse is assigned first, so it is already set if the outcome is reported
        // before this call returns.
        nativeSearchUser(mNativeHandler, query);
    }

    public void onSearchUser(boolean success, String text, @Nullable Object user)
    {
        if (mSearchUserResponse != null)
        {
            if (success)
            {
                mSearchUserResponse.onSuccess(user);
            }
            else
            {
                mSearchUserResponse.onFailure(text);
            }
        }
    }

    private native void nativeGetToSearch(long nativeHandler, int queryPattern, String projectId, String query);
    private native void nativeSearchUser(long nativeHandler, String query);

    public enum QueryPattern
    {
        SIMPLE(0),
        COMPLEX(1),
        RIDICULOUS(2);

        int value;

        QueryPattern(int _value)
        {
            value = _value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Scans values() in order. An unmatched value such as 7 falls back to SIMPLE instead of
         * null, while 1 maps to COMPLEX.
         */
        public static QueryPattern getQueryPatternByValue(int value)
        {
            for (QueryPattern state : QueryPattern.values())
            {
                if (state.getValue() == value)
                    return state;
            }

            return SIMPLE;
        }
    }
}
