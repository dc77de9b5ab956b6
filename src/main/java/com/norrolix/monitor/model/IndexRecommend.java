package com.norrolix.monitor.model;

/**
 * A row of the index tuning wizard: a table or view, the index it already has and the index recommended for it.
 */
public class IndexRecommend {

	private String tableOrViewName;

	private String existIndex;

	private String recommendIndex;

	public String getTableOrViewName() {
		return tableOrViewName;
	}

	public void setTableOrViewName(String tableOrViewName) {
		this.tableOrViewName = tableOrViewName;
	}

	public String getExistIndex() {
		return existIndex;
	}

	public void setExistIndex(String existIndex) {
		this.existIndex = existIndex;
	}

	public String getRecommendIndex() {
		return recommendIndex;
	}

	public void setRecommendIndex(String recommendIndex) {
		this.recommendIndex = recommendIndex;
	}
}
