/*
 * A typed ArrayList with no behavior of its own beyond its fixed serialVersionUID.
 */
package com.zalneno.smw.model;

import java.util.ArrayList;

/**
 * 问题下用户回答的列表。
 */
public class VoiceAnswerList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
}
