// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search.core): the base of search results,
// with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	/** NO_ERROR when the search found something. */
	public ERRORNO error;
}
