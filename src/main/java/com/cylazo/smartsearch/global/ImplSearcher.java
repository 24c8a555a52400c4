/*
 * Contract for a searcher that builds and refreshes a list of SearchInfo items from a Context and
 * launches an action for one item.
 */
package com.cylazo.smartsearch.global;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface ImplSearcher {
	public void initialize();
	public int makeListItem();
	public void onCreate(Context cont);
	public int updateListItem();
	public int getListSize();
	public void goAction(View v);
	public void goAction(SearchInfo searchInfo);
	
	public List<SearchInfo> getListAll();
	public SearchInfo getSearchInfo(int location);
}
