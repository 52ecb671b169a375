/*
 * Centers the first child of a container at its preferred size inside the container's insets,
 * leaving any further children unsized and unmoved. The minimum, preferred and maximum size
 * queries each return the first child's matching size plus the insets, or just the insets when the
 * container is empty. Every method that reads the children holds the container's tree lock while
 * doing so. Add, remove and invalidate calls do nothing, because no per-component state is kept
 * between calls.
 */
package com.bellano.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;

/**
 * <code>CenterLayout</code> gives the layout component its preferred size
 * and places it centered vertically and horizontally.<p>
 * 
 * In case of more than one child component, only the first is managed.
 * 
 */
public class CenterLayout implements LayoutManager, LayoutManager2 {
	/**
	 * Not implemented.
	 */
	public void addLayoutComponent(String name, Component c) {
	}

	/**
	 * Centers the component.
	 * 
	 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
	 */
	public void layoutContainer(Container container) {
		synchronized (container.getTreeLock()) {
			// An empty container is left as is; there is nothing to place.
			if (container.getComponentCount() > 0) {
				Insets insets = container.getInsets();
				Dimension size = container.getSize();

				Component component = container.getComponent(0);
				Dimension preferredSize = component.getPreferredSize();

				// Each offset is half the space left over, clamped at zero, so a child larger than
				// the inner area sits at the top-left inset and overflows right and down; e.g.
				// width 200, insets 10 and 10, preferred 80 gives x = 10 + (200 - 20 - 80) / 2 =
				// 60.
				component.setBounds(insets.left
						+ Math.max((size.width - insets.left - insets.right
								- preferredSize.width) / 2, 0), insets.top
						+ Math.max((size.height - insets.top - insets.bottom
								- preferredSize.height) / 2, 0),
						preferredSize.width, preferredSize.height);
			}
		}
	}

	/**
	 * Calculates dimension.
	 * 
	 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
	 */
	public Dimension minimumLayoutSize(Container container) {
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			int width = 0;
			int height = 0;

			// With no children the width and height stay 0, so only the insets are reported.
			if (container.getComponentCount() > 0) {
				Component comp = container.getComponent(0);
				Dimension minimumSize = comp.getMinimumSize();
				width = minimumSize.width;
				height = minimumSize.height;
			}

			return new Dimension(width + insets.left + insets.right, height
					+ insets.top + insets.bottom);
		}
	}

	/**
	 * Calculates dimension.
	 * 
	 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
	 */
	public Dimension preferredLayoutSize(Container container) {
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			int width = 0;
			int height = 0;

			if (container.getComponentCount() > 0) {
				Component comp = container.getComponent(0);
				Dimension preferredSize = comp.getPreferredSize();
				width = preferredSize.width;
				height = preferredSize.height;
			}

			return new Dimension(width + insets.left + insets.right, height
					+ insets.top + insets.bottom);
		}
	}

	/**
	 * Not implemented.
	 */
	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * Not implemented.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
	}

	/**
	 * @return 0.5
	 */
	public float getLayoutAlignmentX(Container target) {
		// Both alignments are 0.5, matching the centered placement in layoutContainer.
		return 0.5f;
	}

	/**
	 * @return 0.5
	 */
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Not implemented.
	 */
	public void invalidateLayout(Container target) {
	}

	/**
	 * Calculates dimension.
	 * 
	 * @see java.awt.LayoutManager2#maximumLayoutSize(java.awt.Container)
	 */
	public Dimension maximumLayoutSize(Container container) {
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			int width = 0;
			int height = 0;

			if (container.getComponentCount() > 0) {
				Component comp = container.getComponent(0);
				Dimension maximumSize = comp.getMaximumSize();
				width = maximumSize.width;
				height = maximumSize.height;
			}

			return new Dimension(width + insets.left + insets.right, height
					+ insets.top + insets.bottom);
		}
	}
}
