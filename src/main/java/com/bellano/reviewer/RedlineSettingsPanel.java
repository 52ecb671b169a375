/*
 * Settings panel where the user picks the color, font and note for new redlines. Each change is
 * kept in a field and announced as a "redline-color", "redline-font" or "redline-note" property
 * change. Its controls are grouped into three arrays so each group can be enabled or disabled
 * together. The listening flag mutes the control listeners while setters push values into the
 * controls, so those updates do not feed back through storeFont or storeNote. buildUi has to run
 * before any setter, because the setters touch the controls. It finishes by applying red and Times
 * New Roman 10.
 */
package com.bellano.reviewer;

import com.bellano.awt.ImageStrip;
import com.bellano.swing.KeyedToolBar;
import com.bellano.swing.SectionLabel;
import com.bellano.util.ImageResources;
import com.bellano.util.MessageBundle;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * RedlineSettingsPanel allows the user to select the
 * color and font of the redlines to be created, as well as
 * the note associated with the redline.
 */
public class RedlineSettingsPanel
	extends ReviewerComponent
{
	private Color		redlineColor;
	private Font		redlineFont;
	
	private String		note;
	
	private	JLabel				colorPreview;

	private JComboBox			fontFamilyBox;
	private	JToolBar			styleToolBar;
	private	JToggleButton		boldButton;
	private	JToggleButton		italicButton;
	private JComboBox			sizeBox;
	
	private JTextArea			noteArea;
	
	private		boolean					colorEnabled = true;
	/**
	 * Holds the section label, the preview and the chooser button. The sizes 3, 6 and 3 of the
	 * three arrays match the slots buildUi fills.
	 */
	private		JComponent[]			colorControls = new JComponent[ 3 ];
	
	private		boolean					fontEnabled = true;
	private		JComponent[]			fontControls = new JComponent[ 6 ];
	
	private		boolean					noteEnabled = true;
	private		JComponent[]			noteControls = new JComponent[ 3 ];
	
	/**
	 * When false, changes to the font controls and the note text are not stored.
	 */
	private					boolean					listening = true;
	
	/**
	 * Records the color, font and note flags as they stood just before setEnabled overwrote them,
	 * in that order.
	 */
	private					boolean[]				savedEnabledStates = new boolean[ 3 ];
	
	public RedlineSettingsPanel()
	{
		super( JDocumentViewer.getResources().getString( "ID-DV-8" ) );
		
		buildUi();
	}
	
	public	Color						getRedlineColor()
	{
		return	redlineColor;
	}
	
	/**
	 * Throws IllegalArgumentException on null. firePropertyChange sends no event when the old and
	 * new colors are equal, and the swatch icon is rebuilt only when the color differs. For
	 * example, setting red while red is current changes nothing visible.
	 */
	public	void						setRedlineColor( Color newColor )
	{
		Color	oldColor;
		
		if( newColor == null )
			throw	new IllegalArgumentException( "Invalid redline color." );
		
		oldColor = redlineColor;
		redlineColor = newColor;
		firePropertyChange( "redline-color", oldColor, redlineColor );
		
		if( ( oldColor == null ) || !redlineColor.equals( oldColor ) )
			colorPreview.setIcon( new ColorSwatchIcon( 32, 16, redlineColor = newColor, Color.black ) );
	}
	
	public	Font						getRedlineFont()
	{
		return	redlineFont;
	}
	
	/**
	 * storeFont fires the event first. The controls are then synced with listening off. Otherwise
	 * each setSelectedItem or setSelected would call applyCurrentFont, which would build a font
	 * from controls that are only partly updated.
	 */
	public	void						setRedlineFont( Font font )
	{
		Font	old;
		
		if( font == null )
			throw	new IllegalArgumentException( "Invalid redline font." );
		
		old = redlineFont;
		storeFont( font );
		
		if( ( old == null ) || !redlineFont.equals( old ) ) {
			listening = false;
			fontFamilyBox.setSelectedItem( redlineFont.getName() );
			boldButton.setSelected( redlineFont.isBold() );
			italicButton.setSelected( redlineFont.isItalic() );
			// The size is selected as a string so it matches the "8" to "36" items. The box is
			// editable, so a size outside the list is still shown.
			sizeBox.setSelectedItem( Integer.toString( redlineFont.getSize() ) );
			listening = true;
		}
	}
	
	/**
	 * Listening is off during setText. JTextArea.setText removes and then inserts text, and
	 * without this each step would call storeNote again, the first with the text half-replaced.
	 */
	public	void						setNote( String text )
	{		
		storeNote( text );
		
		listening = false;
		noteArea.setText( text );
		listening = true;
	}
	
	public	boolean						isColorEnabled()
	{
		return	colorEnabled;
	}
	
	/**
	 * Touches the controls only when the state changes. The flag is updated after every control in
	 * the group has been set.
	 */
	public	void						setColorEnabled( boolean enabled )
	{
		if( colorEnabled != enabled ) {
			for( int idx = 0; idx < colorControls.length; idx++ )
				colorControls[idx].setEnabled( enabled );
			colorEnabled = enabled; 
		}
	}
	
	public	boolean						isFontEnabled()
	{
		return	fontEnabled;
	}
	
	public	void						setFontEnabled( boolean enabled )
	{
		if( fontEnabled != enabled ) {
			for( int idx = 0; idx < fontControls.length; idx++ )
				fontControls[idx].setEnabled( enabled );
			fontEnabled = enabled; 
		}
	}
	
	public	boolean						isNoteEnabled()
	{
		return	noteEnabled;
	}
	
	public	void						setNoteEnabled( boolean enabled )
	{
		if( noteEnabled != enabled ) {
			for( int idx = 0; idx < noteControls.length; idx++ )
				noteControls[idx].setEnabled( enabled );
			noteEnabled = enabled; 
		}
	}
	
	/**
	 * Forces all three groups to the new state after saving their previous flags.
	 */
	public	void						setEnabled( boolean enable )
	{
		super.setEnabled( enable );
		savedEnabledStates[0] = isColorEnabled();
		savedEnabledStates[1] = isFontEnabled();
		savedEnabledStates[2] = isNoteEnabled();
		setColorEnabled( enable );
		setFontEnabled( enable );
		setNoteEnabled( enable );
	}
	
	/*
	 * Builds up the UI of the panel
	 */
	private void buildUi()
	{
		MessageBundle bundle;
		ActionListener fontListener;
		Image image;
		
		bundle = JDocumentViewer.getResources();
		
		// Shared by the family box, the bold and italic buttons and the size box. Any of them
		// rebuilds the whole font from all four controls.
		fontListener = new ActionListener() {
			public void actionPerformed( ActionEvent evt )
			{
				if( listening )
					applyCurrentFont();
			}
		};
		
		colorPreview = new JLabel();
		colorPreview.setHorizontalAlignment( SwingConstants.RIGHT );
		colorPreview.setBorder( BorderFactory.createEmptyBorder( 2, 5, 2, 5 ) );
		
		final JLabel fontLabel = new JLabel( new ImageIcon( ImageResources.load( "com.bellano.reviewer", "images/Font.gif" ) ) );
		fontLabel.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 4 ) );
		
		fontFamilyBox = new JComboBox( GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames() );
		fontFamilyBox.setEditable( false );
		fontFamilyBox.addActionListener( fontListener );
		
		styleToolBar = new KeyedToolBar();
		styleToolBar.setFloatable( false );
		
		final JLabel sizeLabel = new JLabel( new ImageIcon( ImageResources.load( "com.bellano.reviewer", "images/FontSize.gif" ) ) );
		sizeLabel.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 4 ) );
		
		sizeBox = new JComboBox( new Object[] {
			"8", "10", "12", "14", "18", "24", "36"
		} );
		// Typing a size such as "12.5" makes currentFont return null, so the stored font stays as
		// it was.
		sizeBox.setEditable( true );
		sizeBox.setSelectedItem( "10" );
		sizeBox.addActionListener( fontListener );
		
		ImageStrip styleStrip = null;
		
		// the style image holds square bold and italic icons side by side
		if( ( image = ImageResources.load( "com.bellano.reviewer", "images/FontStyle.gif" ) ) != null )
			styleStrip = ImageStrip.split( image, new Dimension( image.getHeight( null ), image.getHeight( null ) ) );
		
		// The buttons are created only when the strip yields at least two images.
		if( ( styleStrip != null ) && ( styleStrip.getCount() >= 2 ) ) {			
			boldButton = new JToggleButton( new ImageIcon( styleStrip.getImage( 0 ) ) );
			boldButton.addActionListener( fontListener );
			italicButton = new JToggleButton( new ImageIcon( styleStrip.getImage( 1 ) ) );
			italicButton.addActionListener( fontListener );
			
			styleToolBar.add( boldButton );
			styleToolBar.add( italicButton );
		}
		
		int horizontalGap = 2;
		int verticalGap = 2;
		// Columns are gap, icon or label, a value column that takes the spare width, a column for
		// the chooser button, and gap. Color rows are 1 and 3, font rows 5 to 11 and the note rows
		// 13 and 15. The doubled gaps separate the groups, and the FILL row 15 gives the note area
		// all remaining height.
		double horizontalLayout[] = { horizontalGap, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, horizontalGap };
		double verticalLayout[]   = { verticalGap, TableLayout.PREFERRED, verticalGap, TableLayout.PREFERRED, 
			verticalGap + verticalGap, TableLayout.PREFERRED, verticalGap, TableLayout.PREFERRED,
			verticalGap, TableLayout.PREFERRED, verticalGap, TableLayout.PREFERRED,
			verticalGap + verticalGap, TableLayout.PREFERRED, verticalGap, TableLayout.FILL, verticalGap };
		
		getContentPane().setLayout( new TableLayout( horizontalLayout, verticalLayout ) );
		
		getContentPane().add(  colorControls[0] = new SectionLabel( bundle.getString( "ID-DV-920" ) ), "1, 1, 3, 1" );
		getContentPane().add(  colorControls[1] = colorPreview, "1, 3, 2, 3" );
		
		getContentPane().add(  colorControls[2] = new JButton( new AbstractAction( "..." ) {
			public void actionPerformed( ActionEvent evt )
			{
				Color	newColor;
				
				// The dialog starts from the preview label's background. Cancelling returns null,
				// which leaves the color unchanged.
				newColor = JColorChooser.showDialog( RedlineSettingsPanel.this, bundle.getString( "ID-DV-931" ), colorPreview.getBackground() );
				
				if( newColor != null )
					setRedlineColor( newColor );
			}
		} ), "3, 3" );
		
		getContentPane().add( fontControls[0] = new SectionLabel( bundle.getString( "ID-DV-921" ) ), "1, 5, 3, 5" );
		getContentPane().add( fontControls[1] = fontLabel, "1, 7" );
		getContentPane().add( fontControls[2] = fontFamilyBox, "2, 7, 3, 7" );
		getContentPane().add( fontControls[3] = styleToolBar, "2, 9, 3, 9" );
		getContentPane().add( fontControls[4] = sizeLabel, "1, 11" );
		getContentPane().add( fontControls[5] = sizeBox, "2, 11, 3, 11" );
		
		getContentPane().add( noteControls[0] = new SectionLabel( bundle.getString( "ID-DV-922" ) ), "1, 13, 3, 13" );
		// Both the scroll pane and the text area are in noteControls, so disabling the group
		// disables the editable area itself.
		getContentPane().add( noteControls[1] = new JScrollPane( noteControls[2] = ( noteArea = new JTextArea() ) ), "1, 15, 3, 15" );
		
		noteArea.getDocument().addDocumentListener( new DocumentListener() {
			public void changedUpdate( DocumentEvent evt )
			{
				if( listening ) storeNote( noteArea.getText() );
			}
			
			public void insertUpdate( DocumentEvent evt )
			{
				if( listening ) storeNote( noteArea.getText() );
			}
			
			public void removeUpdate( DocumentEvent evt )
			{
				if( listening ) storeNote( noteArea.getText() );
			}
		} );
		
		// Runs last, once all controls exist. redlineFont is still null at this point, so
		// setRedlineFont also syncs every font control.
		this.setRedlineColor( Color.red );
		this.setRedlineFont( new Font( "Times New Roman", Font.PLAIN, 10 ) );
	}
	
	/**
	 * Combines the style bits, so bold and italic together give Font.BOLD | Font.ITALIC, which is
	 * 3. Returns null when the size text is not an integer.
	 */
	private Font			currentFont()
	{
		int			fontStyle;
		
		fontStyle = Font.PLAIN;
		
		if( boldButton.isSelected() )
			fontStyle |= Font.BOLD;
		if( italicButton.isSelected() )
			fontStyle |= Font.ITALIC;
		
		if( fontStyle == 0 )
			fontStyle = Font.PLAIN;
		
		try {
			return new Font( (String) fontFamilyBox.getSelectedItem(), fontStyle, Integer.parseInt( (String) sizeBox.getSelectedItem() ) );
		} catch( NumberFormatException e ) {
		}
		
		return	null;
	}
	
	private void			storeFont( Font font )
	{
		Font			old;
		
		// The old value is captured and the field updated inside the argument list, so the event
		// carries both values and the field is already new when listeners run.
		firePropertyChange( "redline-font", old = redlineFont, redlineFont = font );
	}
	
	private void			storeNote( String text )
	{
		String		old;
		
		firePropertyChange( "redline-note", old = note, note = text );
	}
	
	private void			applyCurrentFont()
	{
		Font			font;
		
		// A size that is no integer keeps the font stored before.
		if( ( font = currentFont() ) != null )
			storeFont( font );
	}
}
