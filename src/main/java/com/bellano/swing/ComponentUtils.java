package com.bellano.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import com.bellano.awt.event.IndexedMouseListener;
import com.bellano.util.JavaVersion;

/**
 * <code>ComponentUtils</code> holds static helpers for components.
 * 
 */
public class ComponentUtils {
	/**
	 * Gets content bounds, i.e. component bounds less insets, into the supplied
	 * rectangle.
	 * 
	 * @param c
	 *            a component; cannot be <code>null</code>
	 * @param contentBounds
	 *            the rectangle to store content bounds, or <code>null</code>
	 *            if a new rectangle must be allocated to store content bounds
	 * @return the content bounds rectangle
	 */
	public static Rectangle getContentBounds(JComponent c,
			Rectangle contentBounds) {
		if (c == null) {
			throw new IllegalArgumentException("Invalid component.");
		}

		// Fills the caller's rectangle when given, avoiding an allocation per call.
		Rectangle bounds = contentBounds != null ? contentBounds
				: new Rectangle();
		Insets insets = c.getInsets();

		bounds.x = insets.left;
		bounds.y = insets.top;
		// Width and height go negative when the insets exceed the component size.
		bounds.width = c.getWidth() - (insets.left + insets.right);
		bounds.height = c.getHeight() - (insets.top + insets.bottom);

		return bounds;
	}

	/**
	 * Enables or disables a branch of components.
	 * 
	 * @param comp
	 *            root of component branch; cannot be <code>null</code>
	 * @param enabled
	 *            enabled state, <code>true</code> for enabling,
	 *            <code>false</code> for disabling
	 */
	public static void setEnabledTree(Component comp, boolean enabled) {
		if (comp == null) {
			throw new IllegalArgumentException("Invalid component");
		}

		setEnabledRecursive(comp, enabled);
	}

	/**
	 * Enables or disables a component container.
	 * 
	 * @param container
	 *            component container; cannot be <code>null</code>
	 * @param enabled
	 *            enabled state, <code>true</code> for enabling,
	 *            <code>false</code> for disabling
	 */
	public static void setChildrenEnabled(Container container, boolean enabled) {
		if (container == null) {
			throw new IllegalArgumentException("Invalid container");
		}

		for (int i = 0, n = container.getComponentCount(); i < n; i++) {
			setEnabledRecursive(container.getComponent(i), enabled);
		}
	}

	/**
	 * Controls the rollover state of JToolBar components.
	 * 
	 * @param toolBar
	 *            a JToolBar object; cannot be <code>null</code>
	 * @param rollover
	 *            rollover state, <code>true</code> to enable,
	 *            <code>false</code> to disable rollover
	 */
	public static void setRollover(JToolBar toolBar, boolean rollover) {
		// Reflection keeps the call working where JToolBar has no setRollover; any failure leaves
		// the toolbar as it is.
		Class clazz = toolBar.getClass();
		Class[] parameterTypes = { Boolean.TYPE };

		try {
			Method method;

			if ((method = clazz.getMethod("setRollover", parameterTypes)) != null) {
				method.invoke(toolBar, new Object[] { new Boolean(rollover) });
			}
		} catch (SecurityException e) {
			// nop
		} catch (Throwable t) {
			// nop
		}
	}

	/**
	 * Adds the listener to the target component's MouseWheelListener list. Does
	 * nothing if running on Java older than 1.4.
	 * 
	 * @param target
	 *            the target component, cannot be null
	 * @param listener
	 *            the listener to wrap in a mouse wheel listener adapter
	 */
	public static void addWheelListener(Component target,
			IndexedMouseListener listener) {
		if (target == null) {
			throw new IllegalArgumentException("Invalid component.");
		}

		if (listener == null) {
			throw new IllegalArgumentException("Invalid mouse wheel listener");
		}

		// Reflection keeps MouseWheelListener and the adapter class out of the linked code, so
		// this class still loads on runtimes without them.
		if (JavaVersion.isAtLeast("1.4")) {
			try {
				Class adapterClass = null;
				Class listenerClass = null;
				Method method = null;

				if ((listenerClass = Class
						.forName("java.awt.event.MouseWheelListener")) != null) {
					adapterClass = Class
							.forName("com.bellano.awt.event.MouseWheelListenerAdapter");
					method = target.getClass().getMethod(
							"addMouseWheelListener",
							new Class[] { listenerClass });

					Object adapterInstance = null;

					// The first public constructor of the adapter is given the listener as its
					// only argument.
					if (adapterClass.getConstructors().length > 0) {
						adapterInstance = adapterClass.getConstructors()[0]
								.newInstance(new Object[] { listener });
					}

					if (adapterInstance != null) {
						if (method != null) {
							method.invoke(target,
									new Object[] { adapterInstance });
						}
					}
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Enables or disables a component.
	 * 
	 * @param comp
	 *            component to enable or disable; cannot be <code>null</code>
	 * @param enabled
	 *            enabled state, <code>true</code> for enabling,
	 *            <code>false</code> for disabling
	 */
	private static void setEnabledRecursive(Component comp, boolean enabled) {
		// Parent is set before its children, depth first through the whole branch.
		comp.setEnabled(enabled);

		if (comp instanceof Container) {
			Container container = (Container) comp;

			for (int i = 0, n = container.getComponentCount(); i < n; i++) {
				setEnabledRecursive(container.getComponent(i), enabled);
			}
		}
	}
}
