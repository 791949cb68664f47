/*
 * Maps list positions to section titles and back for a side alphabet index. The constructor turns
 * the item count of each section into the position where that section starts, and both lookups
 * then read only those start positions.
 */
package com.zalneno.smw.ui.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * 字母索引器，用于侧边的字母表索引；参数为空时抛出 NullPointerException
 * */
public class ArraySectionIndexer implements SectionIndexer {

	/**
	 * This is the caller's own array; the constructor trims its entries in place and replaces null
	 * entries with a space, so getSections never returns a null title.
	 */
	private final String[] sections;
	/**
	 * Start positions never decrease: counts {2,0,3} give {0,2,2} and a totalCount of 5.
	 */
	private final int[] sectionOffsets;
	private final int totalCount;

	/**
	 * @param sections 所有的分段标题
	 * @param counts 每个分段下的条目数量
	 */
	public ArraySectionIndexer(String[] sections, int[] counts) {
		if (sections == null || counts == null) {
			throw new NullPointerException();
		}
		if (sections.length != counts.length) {
			throw new IllegalArgumentException("The sections and counts arrays must have the same length");
		}
		this.sections = sections;
		this.sectionOffsets = new int[counts.length];
		int offset = 0;
		for (int i = 0; i < counts.length; i++) {
			if (this.sections[i] == null) {
				this.sections[i] = " ";
			} else {
				this.sections[i] = this.sections[i].trim();
			}
			this.sectionOffsets[i] = offset;
			offset += counts[i];
		}
		this.totalCount = offset;
	}
	
	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * 返回分段的起始位置；分段越界时返回 -1
	 * */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}
		return sectionOffsets[section];
	}

	/**
	 * 返回位置所在的分段；位置越界时返回 -1
	 * */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= totalCount) {
			return -1;
		}
		int index = Arrays.binarySearch(sectionOffsets, position);
		// Empty sections share an offset with the next one; the position belongs to the last of them.
		while (index >= 0 && index + 1 < sectionOffsets.length && sectionOffsets[index + 1] == position) {
			index++;
		}
		// When there is no exact match, -index-2 is the insertion point minus one, which is the
		// last section starting before the position. With {0,2,2}, position 3 gives -4, so section
		// 2; position 1 gives -2, so section 0.
		return index >= 0 ? index : -index - 2;
	}
	
}
