/*
 * Wraps the points task list; the getter returns null if the field was never set.
 */
package com.zalneno.smw.model;

import java.util.List;

public class PointTypeResponse {

	private List<PointTypeModel> pointsTypes;

	public List<PointTypeModel> getPointsTypes() {
		return pointsTypes;
	}
}
