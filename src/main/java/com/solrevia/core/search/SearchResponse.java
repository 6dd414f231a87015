package com.solrevia.core.search;

import com.solrevia.core.api.WebApiResponse;

public abstract class SearchResponse extends WebApiResponse
{
    /**
     *
     * @param nTasks 任务
     * @param nFiles 文件
     * @param nSchedule 日程
     */
    public abstract void onSuccess(Object[] nTasks, Object[] nFiles, Object[] nSchedule,
                                   Object[] nDocuments, Object[] nTopic, String[] sResultLengths);

    /**
     * Left empty because search results arrive through the six-array onSuccess instead.
     */
    @Override
    public void onSuccess()
    {}
}
