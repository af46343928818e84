/*
 * Two callbacks, one to load more items and one for a pull-down refresh.
 */
package com.melritec.bnm.mainpageactivity;

public interface OnRefreshListener {

	public void onLoadingMore();
	
	public void onDownPullRefresh();
}
