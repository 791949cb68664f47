package com.zalneno.smw.model;

/**
 * 一项积分任务。points_type 为 "0" 时 points_url 是内置页面的编号，为 "1" 时是服务描述（JSON）；
 * lecounts 为剩余可完成次数。自然顺序把尚可完成的任务排在已完成的前面。
 */
public class PointTypeModel implements Comparable<PointTypeModel> {

	public String points_name;
	public String points_type;
	public String points_url;
	public String points_count;
	public String points_exchange;
	public String lecounts;

	public String getPoints_name() {
		return points_name;
	}

	public String getPoints_count() {
		return points_count;
	}

	public String getPoints_exchange() {
		return points_exchange;
	}

	/**
	 * Only done versus not done matters; two unfinished tasks compare as 0, so a stable sort keeps
	 * their incoming order. For example, lecounts "2" against "0" gives -1.
	 */
	@Override
	public int compareTo(PointTypeModel another) {
		boolean done = remaining(lecounts) == 0;
		boolean otherDone = remaining(another.lecounts) == 0;
		return done == otherDone ? 0 : (done ? 1 : -1);
	}

	/**
	 * Null or empty counts as 0, which means done; non-numeric text throws NumberFormatException,
	 * and a negative count is not 0, so it sorts as not done.
	 */
	private static int remaining(String count) {
		if (count == null || count.isEmpty()) {
			return 0;
		}
		return Integer.parseInt(count);
	}
}
