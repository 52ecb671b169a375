/*
 * JPanel that places every child over the same inner area, where making one child visible hides
 * the other visible ones. A single ComponentAdapter is attached to each child when it is added and
 * detached when it is removed, through a ContainerListener. That adapter reacts to componentShown
 * by hiding every other visible child and then revalidating. The private OverlayLayout gives each
 * child the full area inside the insets, and sizes the container from the largest child.
 */
package com.bellano.reviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JPanel;

public class ExclusiveVisibilityPanel
	extends JPanel
{
	public ExclusiveVisibilityPanel()
	{
		this.setLayout( new OverlayLayout() );
		
		ComponentAdapter		listener;
		
		// showing a child hides every other visible child
		listener = new ComponentAdapter() {
			public void componentShown( ComponentEvent e )
			{
				int		componentCount;
				boolean anyChanged;
				
				componentCount = getComponentCount();
				anyChanged = false;
				
				for( int i = 0; i < componentCount; i++ ) {
					Component comp;
					
					if( ( comp = getComponent( i ) ).isVisible() ) {
						// The child that was just shown is skipped. Hiding the others raises
						// componentHidden, not componentShown, so this handler does not run again
						// for them.
						if( comp != e.getComponent() ) {
							comp.setVisible( false );
							anyChanged = true;
						}
					}
				}
				
				// Relayout and repaint happen only when some child was actually hidden.
				if( anyChanged ){
					revalidate();
					repaint();
				}
			}
		};
		
		this.addContainerListener( new ContainerListener() {
			public void componentAdded( ContainerEvent evt )
			{
				// Every child shares the one listener instance. Removing it on componentRemoved
				// stops a detached child from hiding siblings of this panel.
				evt.getChild().addComponentListener( listener );
			}
			
			public void componentRemoved( ContainerEvent evt )
			{
				evt.getChild().removeComponentListener( listener );
			}
		} );
	}
	
	/**
	 * Only currently visible children receive the new state. Hidden children keep whatever state
	 * they had, which applies again when they are next shown.
	 */
	public void setEnabled( boolean b )
	{
		super.setEnabled( b );
		
		int componentCount;
		
		componentCount = getComponentCount();
		
		for( int i = 0; i < componentCount; i++ ) {
			Component comp;
			
			if( ( comp = getComponent( i ) ).isVisible() )
				comp.setEnabled( b );
		}
	}
	
	/*
	 * Lays out every child over the whole inner area of the container.
	 */
	private static class OverlayLayout
	    implements LayoutManager, LayoutManager2
	{
		private OverlayLayout()
		{
			
		}
		
		public void addLayoutComponent( String name, Component comp )
		{
			
		}
		
		/**
		 * Each child gets the same bounds. For example, a 200x100 container with insets of 5 on
		 * every side gives each child (5, 5, 190, 90).
		 */
		public void layoutContainer( Container c )
		{
			int			componentCount;
			
			synchronized( c.getTreeLock() ) {
				if( ( componentCount = c.getComponentCount() ) > 0 ) {
					Insets		insets;
					Dimension	size;
					int			x;
					int			y;
					int			cx;
					int			cy;
					
					insets = c.getInsets();
					size = c.getSize();
					
					x = insets.left;
					y = insets.top;
					cx = size.width - ( insets.left + insets.right );
					cy = size.height - ( insets.top + insets.bottom );
					
					for( int i = 0; i < componentCount; i++ ) {
						Component comp;
						
						( comp = c.getComponent( i ) ).setBounds( x, y, cx, cy );
					}
				}
			}
		}
		
		/**
		 * Returns 50x50 with no children and 1x1 when every child is hidden. Otherwise it returns
		 * the largest width and height over all children, hidden ones included, plus insets. For
		 * example, minimums of 80x20 and 40x60 give 80x60 before insets.
		 */
		public Dimension minimumLayoutSize( Container c )
		{
			if( c.getComponentCount() > 0 ) {
				int			componentCount;
				
				int dx;
				int dy;
				
				dx = 0;
				dy = 0;
				
				synchronized( c.getTreeLock() ) {
					Insets insets;
					
					insets = c.getInsets();
					
					componentCount = c.getComponentCount();
					boolean		allInvisible;
					
					allInvisible = true;
					
					for( int i = 0; i < componentCount; i++ ) {
						Component comp;
						
						if( ( comp = c.getComponent( i ) ).isVisible() ) {
							allInvisible = false;
							break;
						}
					}
					
					if( allInvisible )
						return	new Dimension( 1, 1 );
					
					for( int i = 0; i < componentCount; i++ ) {
						Dimension d;
						
						d = c.getComponent( i ).getMinimumSize();
						dx = Math.max( dx, d.width );
						dy = Math.max( dy, d.height );
					}

					return	new Dimension( dx + ( insets.left + insets.right ), dy + ( insets.top + insets.bottom ) );
				}
			}
			
			return new Dimension( 50, 50 );
		}
		
		/**
		 * Same rules as minimumLayoutSize, applied to preferred sizes.
		 */
		public Dimension preferredLayoutSize( Container c )
		{
			if( c.getComponentCount() > 0 ) {
				int			componentCount;
				
				int dx;
				int dy;
				
				dx = 0;
				dy = 0;
				
				synchronized( c.getTreeLock() ) {
					Insets insets;
					
					insets = c.getInsets();
					
					componentCount = c.getComponentCount();
					boolean		allInvisible;
					
					allInvisible = true;
					
					for( int i = 0; i < componentCount; i++ ) {
						Component comp;
						
						if( ( comp = c.getComponent( i ) ).isVisible() ) {
							allInvisible = false;
							break;
						}
					}
					
					if( allInvisible )
						return	new Dimension( 1, 1 );
					
					for( int i = 0; i < componentCount; i++ ) {
						Dimension d;
						
						d = c.getComponent( i ).getPreferredSize();
						dx = Math.max( dx, d.width );
						dy = Math.max( dy, d.height );
					}

					return	new Dimension( dx + ( insets.left + insets.right ), dy + ( insets.top + insets.bottom ) );
				}
			}
			
			return new Dimension( 50, 50 );
		}
		
		public void removeLayoutComponent( Component comp ) 					{}
		public void addLayoutComponent( Component comp, Object constraints )	{}
		/**
		 * Centred on both axes.
		 */
		public float getLayoutAlignmentX( Container target )					{ return	0.5f; }
		public float getLayoutAlignmentY( Container target )					{ return	0.5f; }
		public void invalidateLayout( Container target )						{}
		
		/**
		 * Unlike the minimum and preferred sizes, there is no all-hidden case here. It takes the
		 * largest maximum size over every child plus insets, or 50x50 with no children.
		 */
		public Dimension maximumLayoutSize( Container c )
		{
			if( c.getComponentCount() > 0 ) {
				int			componentCount;
				
				int dx;
				int dy;
				
				dx = 0;
				dy = 0;
				
				synchronized( c.getTreeLock() ) {
					Insets insets;
					
					insets = c.getInsets();
					
					componentCount = c.getComponentCount();
					
					for( int i = 0; i < componentCount; i++ ) {
						Dimension d;
						
						d = c.getComponent( i ).getMaximumSize();
						dx = Math.max( dx, d.width );
						dy = Math.max( dy, d.height );
					}

					return	new Dimension( dx + ( insets.left + insets.right ), dy + ( insets.top + insets.bottom ) );
				}
			}
			
			return new Dimension( 50, 50 );
		}
	}
}
