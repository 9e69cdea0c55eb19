// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.SearchResult): what every search
// answer holds, whether the search found anything.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
