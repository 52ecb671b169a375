package com.bellano.reviewer.catalog;

/**
 * Holds a reference to a redline navigation tree.
 */
public class RedlineTreeHolder {

	/** The associated redline tree. */
	protected RedlineTree redlineTree;

	/**
	 * The held tree is never null once constructed.
	 */
	public RedlineTreeHolder(RedlineTree redlineTree) {
		if (redlineTree == null) {
			throw new IllegalArgumentException("Invalid redline tree.");
		} else {
			this.redlineTree = redlineTree;
		}
	}

	public RedlineTree getRedlineTree() {
		return redlineTree;
	}

}
