/*
 * Wraps the points log list; the getter returns null if the field was never set.
 */
package com.zalneno.smw.model;

import java.util.List;

public class PointDetailResponse {

	private List<PointDetailModel> pointsLogInfos;

	public List<PointDetailModel> getPointsLogInfos() {
		return pointsLogInfos;
	}
}
