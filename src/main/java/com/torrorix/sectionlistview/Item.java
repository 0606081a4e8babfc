package com.torrorix.sectionlistview;

/**
 * A row of the sectioned list: a header or an entry.
 */
public interface Item {
	boolean isSection();
}
