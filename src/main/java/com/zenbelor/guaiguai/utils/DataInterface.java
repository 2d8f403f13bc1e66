/*
 * Contract for initial, refresh and load-more data loading, with a message id for each.
 */
package com.zenbelor.guaiguai.utils;

public interface DataInterface {

	int MESSAGE_INIT_DATA = 100;
	int MESSAGE_LOAD_MORE_DATA = 101;
	int MESSAGE_REFRESH_DATA = 102;

	void loadMoreData();

	void refreshData();

	void getData(int EVENT_TYPE);

}
