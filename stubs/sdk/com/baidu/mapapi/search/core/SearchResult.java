// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.SearchResult: the base of the
// route search answers, with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only NO_ERROR exists here, while Baidu's enum also has failure codes such as
     * RESULT_NOT_FOUND.
     */
    public enum ERRORNO {
        NO_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
