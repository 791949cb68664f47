/*
 * Points log entry with string fields, sorted newest first by its parsed timestamp and compared by
 * value.
 */
package com.zalneno.smw.model;

/**
 * 一条积分明细。points_exchange 为 "0" 表示获得积分，否则为扣减；points_createtime 为毫秒时间戳。
 * 自然顺序按时间由新到旧。
 */
public class PointDetailModel implements Comparable<PointDetailModel> {

	public String points_name;
	public String points_count;
	public String points_exchange;
	public String points_createtime;

	public String getPoints_name() {
		return points_name;
	}

	public String getPoints_count() {
		return points_count;
	}

	public String getPoints_exchange() {
		return points_exchange;
	}

	public String getPoints_createtime() {
		return points_createtime;
	}

	@Override
	public int compareTo(PointDetailModel another) {
		// Parses both timestamps on every comparison; a null or non-numeric value throws
		// NumberFormatException, which aborts a sort.
		long mine = Long.parseLong(points_createtime);
		long theirs = Long.parseLong(another.points_createtime);
		// Descending order: comparing 2000 with 1000 returns -1, so the entry at 2000 sorts first.
		return mine > theirs ? -1 : (mine == theirs ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PointDetailModel)) {
			return false;
		}
		PointDetailModel other = (PointDetailModel) o;
		return same(points_name, other.points_name) && same(points_count, other.points_count)
				&& same(points_exchange, other.points_exchange) && same(points_createtime, other.points_createtime);
	}

	/**
	 * Hashes only the name and the creation time, a subset of the fields that equals compares, so
	 * equal objects still get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = points_name == null ? 0 : points_name.hashCode();
		result = 31 * result + (points_createtime == null ? 0 : points_createtime.hashCode());
		return result;
	}

	/**
	 * String equality that tolerates null: two nulls match, but null against a value does not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
