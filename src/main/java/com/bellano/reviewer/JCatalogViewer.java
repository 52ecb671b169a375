/*
 * Applet that shows the project catalog, its redline folders and the favorites in one JTree, and
 * opens the selected element. The start method loads all three sources and attaches cached file
 * owners. It then builds the tree model, creates the URL resolver and restores the start item.
 * Selecting an element hands it to the document viewer and info viewer found in ComponentRegistry,
 * or sends a page to a browser frame through BrowserNavigatorThread. The stop method writes cached
 * file owners and the selected item's id, and the next start reads them back.
 */
package com.bellano.reviewer;

import com.bellano.awt.ImageStrip;
import com.bellano.net.ResourceCache;
import com.bellano.net.UrlUtils;
import com.bellano.reviewer.catalog.CatalogContainer;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogException;
import com.bellano.reviewer.catalog.CatalogTree;
import com.bellano.reviewer.catalog.CatalogUtils;
import com.bellano.reviewer.catalog.ContentItem;
import com.bellano.reviewer.catalog.FavoritesCatalogParser;
import com.bellano.reviewer.catalog.FileCatalogSource;
import com.bellano.reviewer.catalog.ImageCatalogTree;
import com.bellano.reviewer.catalog.LinkElement;
import com.bellano.reviewer.catalog.LinkItem;
import com.bellano.reviewer.catalog.MovieItem;
import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.ProjectCatalogParser;
import com.bellano.reviewer.catalog.ProjectTree;
import com.bellano.reviewer.catalog.RedlineCatalogReader;
import com.bellano.reviewer.catalog.RedlineEntry;
import com.bellano.reviewer.catalog.RedlineFolder;
import com.bellano.reviewer.catalog.RedlineItem;
import com.bellano.reviewer.catalog.RedlineTree;
import com.bellano.reviewer.catalog.RedlineTreeHolder;
import com.bellano.reviewer.redline.RedLineRemover;
import com.bellano.reviewer.util.CatalogCache;
import com.bellano.reviewer.util.PreferenceStore;
import com.bellano.swing.ComponentUtils;
import com.bellano.util.ComponentRegistry;
import com.bellano.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//===========================================================================
public class  JCatalogViewer
//===========================================================================
extends JEmbeddableApplet
{
	/**
	 * setEnabled passes the enabled state down through this pane with
	 * ComponentUtils.setEnabledTree.
	 */
	private JScrollPane     scrollPane;
	/**
	 * refreshTree replaces its model as a whole. Every node built by buildTreeModel, except the
	 * root, holds the catalog element object itself.
	 */
	private JTree           tree;
	/**
	 * Holds the TargetFrame parameter. It is used for content pages and movie pages and as the
	 * default target in openItem. It may be null.
	 */
	private String          targetFrame;
	/**
	 * Holds the page and frame that bring up the document viewer when the viewer has not
	 * registered yet. The page is resolved against the code base.
	 */
	private URL             docViewerPage;
	private String          docViewerFrame;
	/**
	 * Stays null when the catalog fails to load. Most steps of start and stop then do nothing.
	 */
	private ProjectCatalog  catalog;
	private RedlineTreeHolder     redline;
	/**
	 * Loaded from the code base and added at the top level after the project and redline nodes.
	 */
	private ImageCatalogTree      favorites;
	/**
	 * createUrlResolver sets this only when a catalog is loaded. It is therefore null before start
	 * and when there is no catalog.
	 */
	private ProjectContext       urlResolver;
	/**
	 * Holds the last element passed to showItem. saveAnnotations writes no cache entry for it.
	 */
	private CatalogElement        currentItem;
	/**
	 * The slots hold, in order, save to disk, redline removal, downloaded attachment and local
	 * attachment. All four stay null when the popup image strip cannot be loaded or has fewer than
	 * four images.
	 */
	private Action[]                popupActions = new Action[4];
	/**
	 * Counts the disabling calls to setEnabled that have not yet been matched by an enabling call.
	 */
	private int                      disableDepth;

//	===========================================================================
	public	JCatalogViewer()
//	===========================================================================
	{
	}

//	===========================================================================
	public	JCatalogViewer ( JApplet applet )
//	===========================================================================
	{
		super (applet);
	}

//	===========================================================================
	public	ProjectCatalog getCatalog    ()
//	===========================================================================
	{
		return catalog;
	}

//	===========================================================================
	public	void           setRedline     (
		RedlineTreeHolder    aRedline )
//	===========================================================================
	{
		// Nothing to do when the redline is unchanged.
		RedlineTreeHolder oldRedline;
		// The new holder is stored before the equality check. An equal holder therefore still
		// replaces the field, even though the merge and refresh are skipped.
		oldRedline = redline;
		redline    = aRedline;
		if (null != redline && null != oldRedline && redline.equals (oldRedline))
			return;

		// A null holder gets here too. mergeRedlines and buildTreeModel then just leave out the
		// redline part.
		this.mergeRedlines ();

		// Display the additional information
		this.refreshTree ();
	}

	//===========================================================================
	public	CatalogElement getCurrentItem ()
	//===========================================================================
	{
		return currentItem;
	}

//	===========================================================================
	public	void           selectItem     (
		String               idItem )
//	===========================================================================
	{
		// Get both trees
		ProjectTree       projectTree;
		RedlineTree       redlineTree;

		// Either source may be missing, and a missing tree is not searched. The project tree is
		// searched before the redline tree, and an id found in neither selects nothing.
		projectTree = (null != catalog ) ? catalog.getProjectTree () : null;
		redlineTree = (null != redline ) ? redline.getRedlineTree () : null;

		// Search trees for the id to select
		CatalogElement      itemToSelect = null;
		if (null != projectTree)
			itemToSelect = CatalogUtils.findByIdentifier (projectTree, idItem);
		if (null == itemToSelect &&
				null != redlineTree)
			itemToSelect = CatalogUtils.findByIdentifier (redlineTree, idItem);

		if (null != itemToSelect)
		{
			// Locate the node, if any and then select that node
			DefaultTreeModel	model = (DefaultTreeModel)tree.getModel ();
			TreeNode      node  = null;
			TreePath     path  = null;

			// The node is matched by identifier, not by reference, in the model that is currently
			// shown.
			node = findItemNode (model, itemToSelect);
			if (null != node)
			{
				TreeNode[]      nodeArray;
				nodeArray = model.getPathToRoot (node);
				if (null != nodeArray)
				{
					path = new TreePath (nodeArray);
					// Setting the selection fires CatalogSelectionListener, which opens the item.
					tree.setSelectionPath (path);
				}
			}
		}
	}

//	===========================================================================
	public void		     init            ()
//	===========================================================================
	{
		// Now handle the GUI
		this.buildUI ();
	}

//	===========================================================================
	public void		     start           ()
//	===========================================================================
	{
		// Register the component
		ComponentRegistry.register(this.getClass().getName(), this);

		// Get the parameters
		this.readParameters ();

		// Load and merge the catalogs
		this.loadCatalog   ();
		// The redline is loaded after the catalog because it takes the project tree's image list.
		// Annotations are loaded after both because they look up elements in both trees.
		this.loadRedline   ();
		this.loadFavorites ();
		this.mergeRedlines ();
		this.loadAnnotations ();

	// Display the loaded catalog
		this.refreshTree ();

    // The resolver is created after the tree is built and before the start item is selected.
    // Opening that item later reaches showItem, which passes the resolver to the viewers.
    this.createUrlResolver ();
    
		// Set the start article
		this.selectStartItem ();
	}

//	===========================================================================
  public void        stop            ()
//	===========================================================================
  {
    // The state saved here is read back by the next start. loadAnnotations reads the cached file
    // owners and selectStartItem reads the start item id.
    ComponentRegistry.unregister(this.getClass().getName());
    
    saveAnnotations ();
    saveStartItem ();
  }

	// ===========================================================================
	// This method is needed because the applet started may be called nested in other calls to
	//   setEnabled, while the applet only wants to be disabled by the first call, and enabled by
	//   the last.  This way the set is honored, but the component never gets reenabled until the
	//   last caller does call for reenabling.
	public void setEnabled ( boolean aEnable )
	// ===========================================================================
 {
		// Check if this is an enabling call.
		if (aEnable && disableDepth > 0)
			disableDepth --;

		// Example: disable, disable, enable, enable. The first call disables the component and
		// sets the depth to 1. The second only raises it to 2. The first enable lowers it to 1 and
		// changes nothing. The last lowers it to 0 and enables again. An enable at depth 0 takes
		// effect at once.
		if (0 == disableDepth)
		{
			super.setEnabled (aEnable);
			ComponentUtils.setEnabledTree (scrollPane, aEnable);
		}

		// Check if this is a disabling call.
		if (!aEnable)
		{
			disableDepth++;
		}

	}

//	===========================================================================
	private	void buildUI          ()
//	===========================================================================
	{
		// Set look and feel if possible
		try
		{
			// If the look and feel cannot be switched, the failure is ignored and the default
			// stays.
			UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
			SwingUtilities.updateComponentTreeUI (this);
		}
		catch (Throwable e)
		{
		}

		// Create the components
		tree = new JTree ();
		// init calls this before start has loaded anything, so the first model holds only the
		// hidden root. refreshTree replaces it later.
		tree.setModel (this.buildTreeModel ());
		// The root holds only a placeholder string, so it is hidden and the top-level groups are
		// shown with handles.
		tree.setRootVisible (false);
		tree.setShowsRootHandles (true);
		tree.setCellRenderer (new CatalogTreeCellRenderer ());
		// With single selection, CatalogSelectionListener sees one added path for each selection.
		tree.getSelectionModel ().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener (new CatalogSelectionListener (this));
		scrollPane = new JScrollPane (tree);

		// Decide the layout
		this.getContentPane ().setLayout (new BorderLayout ());
		this.getContentPane ().add (scrollPane, "Center");

		// Create the context menu
		ImageStrip   strip = null;
		try
		{
			// The strip supplies the four menu icons in slot order. A malformed URL leaves strip
			// null, and then no actions are created.
			strip = ImageStrip.fromUrl (new URL (getCodeBase(), "images/CatalogPopup.gif"));
		}
		catch (MalformedURLException e)
		{
		}
		if (null != strip &&
				strip.getCount () >= 4)
		{
	// Create the popup menu actions
			MessageBundle res = getResources ();

			// Save the element's file to disk
			popupActions[0] = new CatalogPopupAction (res.getString ("ID-CV-0"), new ImageIcon (strip.getImage (0)))
								{
									public void actionPerformed (ActionEvent e)
									{
										CatalogElement item;
										String       href;
										item = getItem (e);
										if (null != item)
										{
											href = CatalogUtils.getHref (item);
											if (null != href)
											{
												String             ext;
												String             fil;
												StartDirFileChooser dlg;
												fil = UrlUtils.fileNameOf (href);
												// The extension starts at the last dot. For example,
												// "plan.v2.pdf" gives ".pdf", and a name with no dot
												// gives "". The title plus this extension,
												// sanitized, is offered as the file name.
												ext = (fil.lastIndexOf ('.') != -1) ? fil.substring (fil.lastIndexOf ('.')) : "";
												dlg = new StartDirFileChooser ();
												dlg.setDialogTitle (getResources ().getString ("ID-CV-10"));
												dlg.setSelectedFile (new FileNameSanitizer().sanitizePath (new File (item.getTitle () + ext)));
												if (JFileChooser.APPROVE_OPTION == dlg.showSaveDialog (JCatalogViewer.this))
												{
													try
													{
														// The href is resolved through urlResolver and
														// copied to the chosen file. An href that cannot be
														// resolved saves nothing.
														UrlUtils.copyToFile (urlResolver.resolveUrl (href), dlg.getSelectedFile ());
													}
													catch (MalformedURLException th)
													{
													}
												}
											}
										}
									}
								};

			popupActions[1] = new CatalogPopupAction (res.getString ("ID-CV-1"), new ImageIcon (strip.getImage (1)))
								{
									public void actionPerformed (ActionEvent e)
									{
										CatalogElement item;
										item = getItem (e);
										// Elements that are not RedlineEntry instances are
										// ignored, even when the menu offered this action.
										if (null != item &&
												item instanceof RedlineEntry)
										{
											RedLineRemover remover;
											remover = new RedLineRemover (JCatalogViewer.this, (RedlineEntry)item);
											remover.start ();
										}
									}
								};

			// Hand the downloaded file to the document viewer
			popupActions[2] = new CatalogPopupAction (res.getString ("ID-CV-2"), new ImageIcon (strip.getImage (2)))
								{
									public void actionPerformed (ActionEvent e)
									{
										CatalogElement item;
										item = getItem (e);
										if (null != item)
										{
											JDocumentViewer  jdv;
											// If no document viewer has registered, no attachment
											// is shown. The same holds for the local attachment
											// action below.
											jdv = (JDocumentViewer)ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer");
											if (null != jdv)
												jdv.showAttachment (new DownloadedFileAttachment (JCatalogViewer.this, item));
										}
									}
								};

			// Hand the locally cached file to the document viewer
			popupActions[3] = new CatalogPopupAction (res.getString ("ID-CV-3"), new ImageIcon (strip.getImage (3)))
								{
									public void actionPerformed (ActionEvent e)
									{
										CatalogElement item;
										item = getItem (e);
										if (null != item)
										{
											JDocumentViewer  jdv;
											jdv = (JDocumentViewer)ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer");
											if (null != jdv)
												jdv.showAttachment (new LocalFileAttachment (JCatalogViewer.this, item));
										}
									}
								};
		}

		// Show the popup menu on right click
		tree.addMouseListener (new CatalogPopupListener (this));
	}

	private final String	getParameterOr (String anName, String anDefault)
	{
		// The default is used only when the parameter is absent (null), not when it is present but
		// empty.
		return (null != getParameter (anName)) ? getParameter (anName) : anDefault;
	}
	
//	===========================================================================
	private	void readParameters   ()
//	===========================================================================
	{
		String              s;

		// When TargetFrame is absent, openItem falls back to "_blank", and openInBrowser never
		// wraps a page in the scrollable frame page.
		targetFrame = getParameter ("TargetFrame");

		// Document viewer page parameter
		s = getParameter ("DocViewerPage");
		if (null != s)
		{
			try
			{
				// A malformed page value leaves docViewerPage unset and prints no message.
				docViewerPage = new URL (getCodeBase(), s);
			}
			catch (MalformedURLException me)
			{
			}
		}
		else
			System.out.println ("Error : 'DocViewerPage' parameter not defined.");

		docViewerFrame = getParameter ("DocViewerFrame");
		if (null == docViewerFrame)
			System.out.println ("Error : 'DocViewerFrame' parameter not defined.");
	}

//	===========================================================================
	private	void loadCatalog    ()
//	===========================================================================
	{
		try
		{
			// The file name comes from the Catalog parameter, default Catalog.xml, relative to the
			// folder of the document page. Any URL or parse error leaves the field as it was.
			catalog  = new ProjectCatalogParser (new URL (this.getDocumentFolderUrl (), this.getParameterOr("Catalog","Catalog.xml"))).parse ();
		}
		catch (MalformedURLException th)
		{
		}
		catch (CatalogException e)
		{
		}
	}

//	===========================================================================
	private	void loadRedline    ()
//	===========================================================================
	{
		try
		{
			// Redline.xml has a fixed name and is always read from the document folder.
			redline = new RedlineCatalogReader (new URL (this.getDocumentFolderUrl (), "Redline.xml")).load ();
			// The redline tree shares the project tree's icons once the catalog is loaded.
			if (null != catalog)
				redline.getRedlineTree ().setImageList (catalog.getProjectTree ().getImageList ());
		}
		catch (MalformedURLException th)
		{
		}
		catch (CatalogException e)
		{
		}
	}

//	===========================================================================
	private	void loadFavorites ()
//	===========================================================================
	{
		try
		{
			// Unlike the catalog and the redline, the favorites file is resolved against the code
			// base.
			favorites = new FavoritesCatalogParser (new URL (this.getCodeBase (), this.getParameterOr("Favorites","Favorites.xml"))).parse ();
		}
		catch (MalformedURLException th)
		{
		}
		catch (CatalogException e)
		{
		}
	}

//	===========================================================================
	private	void mergeRedlines  ()
//	===========================================================================
	{
		RedlineTree   rt;
		ProjectTree   pt;

		// The link step runs only when both trees exist.
		if (null != catalog &&
				null != redline )
		{
			pt = catalog.getProjectTree ();
			rt = redline.getRedlineTree ();
				if (null != pt &&
						null != rt )
				{
					// Connect the two trees
					rt.linkImages (pt);
				}
		}
	}

//	===========================================================================
	private	void refreshTree  ()
//	===========================================================================
	{
		// JTree.setModel clears the selection, so the old selection is gone after this call.
		// selectItem and selectStartItem look nodes up in whichever model is current.
		tree.setModel (this.buildTreeModel ());
	}

//	===========================================================================
	private	TreeModel    buildTreeModel  ()
//	===========================================================================
	{
		DefaultMutableTreeNode  root;
		DefaultTreeModel        model;

		root  = new DefaultMutableTreeNode ("root");
		model = new DefaultTreeModel (root);

		// Project groups are added first so that redline folders can be placed under their nodes
		// below. Favorites are added last, at the top level.
		if (null != catalog &&
				null != catalog.getProjectTree ())
			addGroupNodes (model, root, catalog.getProjectTree ());

		if (null != redline &&
				null != redline.getRedlineTree ())
		{
			Iterator         it;
			RedlineFolder    rl;
			TreeNode         no;
			it = redline.getRedlineTree ().childIterator ();
			while (it.hasNext ())
			{
				rl = (RedlineFolder)it.next ();
				// A folder goes under the node whose element is the very object the folder is
				// attached to. A folder whose item has no node is left out of the tree.
				no = findRedlineNode (model, rl);
				if (null != no)
					addItemNode (model, (DefaultMutableTreeNode)no, rl);
			}
		}

		if (null != favorites)
			addGroupNodes (model, root, favorites);

		return model;
	}

//	===========================================================================
	URL  getDocumentFolderUrl ()
//	===========================================================================
	{
		try
		{
			// Everything after the last slash is cut off. For example, a document base ending in
			// /docs/view.html gives the folder ending in /docs/.
			String url = getDocumentBase ().toExternalForm ();
			return new URL (url.substring (0, url.lastIndexOf ('/')+1));
		}
		catch (MalformedURLException th)
		{
			// When the folder URL is malformed, the code base is used instead.
			return getCodeBase ();
		}
	}

// --------------------------------------------------------
// Displays the selected item.
// --------------------------------------------------------
//	===========================================================================
	private	void openItem        ( CatalogElement item )
//	===========================================================================
	{
		boolean           hasViewer;
		JDocumentViewer       jdv;
		String            mime;

		// hasViewer records whether the document viewer has registered at this moment.
		jdv    = (JDocumentViewer)ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer");
		hasViewer = null != jdv;

		String target = null;
		// A link's own target is used first, then TargetFrame, then "_blank" when neither is set.
		if (item instanceof LinkItem)
			target = ((LinkItem)item).getTarget ();
		else
			target = targetFrame;

		if (null == target)
			target = "_blank";

		mime   = CatalogUtils.getMimeType (item);

		// Without a document viewer, open its page first and wait for it to register
		if ( !hasViewer &&
				(
					( mime == null && !target.equals (this.docViewerFrame) )
					||
					( mime != null && ( MimeTypes.isDrawableType (mime) || !MimeTypes.isSupportedType (mime) ) )
				))
		{
			// This path is taken when there is no viewer and either of two cases holds. In the
			// first, the item has no mime type and does not target the viewer frame. In the
			// second, its mime type is drawable or unsupported. An item with no mime type that
			// targets the viewer frame is shown at once.
			Thread t = new Thread (new Runnable ()
												{
													public void run ()
													{
														(new BrowserNavigatorThread (JCatalogViewer.this, docViewerPage, docViewerFrame)).start ();
														// Polls once a second with no time limit. showItem
														// then runs on this helper thread, not on the
														// caller's thread.
														while (null == ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer"))
															try
															{
																Thread.sleep (1000);
															}
															catch (InterruptedException th)
															{
															}
														showItem (item);
													}
												});
			t.start ();
		}
		else
			showItem (item);
	}

//	===========================================================================
	private void showItem (CatalogElement item)
//	===========================================================================
 
  {
		// Disable the tree
		this.setEnabled (false);
		try
		{
			JDocumentViewer       jdv;
			JInfoViewer           jiv;
			String            mime;
			// currentItem is set before either viewer is called. The finally block enables the
			// tree again even when a viewer throws.
			currentItem = item;

			jdv = (JDocumentViewer)ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer");
			jiv = (JInfoViewer)ComponentRegistry.lookup ("com.bellano.reviewer.JInfoViewer");

			// This is where the article should be displayed...
			if (null != jiv)
			{
				// Each viewer is updated only if it has registered, and both get the shared URL
				// resolver.
				jiv.displayElement (urlResolver, item);
			}

			if (null != jdv)
			{
				jdv.displayElement (urlResolver, item);
			}

			// Embedded types are opened by their mime type
			mime = CatalogUtils.getMimeType (item);
			// Only embedded types reach this dispatch. HTML goes to the browser, and QuickTime and
			// AVI go to their player pages. Other embedded types get nothing more here.
			if (mime != null &&
					MimeTypes.isEmbeddedType (mime) )
			{
				if      ("text/html".equalsIgnoreCase (mime))
					openInBrowser (item);
				else if ("video/quicktime".equalsIgnoreCase (mime))
					openQuickTime (item);
				else if ("video/x-msvideo".equalsIgnoreCase (mime))
					openAvi (item);
			}

			// Links are opened in their frame
			if      (item instanceof LinkItem)
			{
				// A link opens in its frame independently of the mime-type dispatch above.
				openInBrowser (item);
			}
		}
		finally
		{
			this.setEnabled (true);
		}
	}


private	void openInBrowser   ( CatalogElement item )
{
	URL               url;
	String            frame;
	url   = null;
	frame = null;

	// A content item's href goes through the resolver and opens in TargetFrame.
	if      ( item instanceof ContentItem )
	{
		try
		{
			url = urlResolver.resolveUrl (( (ContentItem) item ).getHref ());
		}
		catch (MalformedURLException th)
		{
		}
		frame = targetFrame;
	}
	else if ( item instanceof LinkItem   )
	{
		LinkItem aLink;
		aLink = (LinkItem)item;
		try
		{
			try
			{
				// The link href is first tried as an absolute URL. When that fails, it is taken
				// relative to the code base.
				url   = new URL (aLink.getHref ());
			}
			catch (MalformedURLException th)
			{
				url   = null;
			}
			if ( null == url )
				url = new URL (getCodeBase(), aLink.getHref ());
		}
		catch (MalformedURLException th)
		{
		}
		// The link's own target frame is used, and it may be null.
		frame = aLink.getTarget ();
	}

	// Then call the browser
	if ( null != url )
	{
		// When TargetFrame is non-empty and equals the frame, ignoring case, the page is wrapped
		// as ScrollableFrame.html?<url>, with spaces encoded and resolved against the code base.
		// Any other frame gets the URL directly.
		try
		{

			// Pages for the target frame are wrapped in the scrollable frame page
			if (targetFrame != null && !(targetFrame.length() == 0) && targetFrame.equalsIgnoreCase(frame))
				(new BrowserNavigatorThread (this, new URL (getCodeBase(), "ScrollableFrame.html?"+UrlUtils.encodeSpaces(url.toString())), frame)).start ();
			else
				(new BrowserNavigatorThread (this, url, frame)).start ();
		}
		catch (MalformedURLException th)
		{
		}
	}
}

private	void openQuickTime   ( CatalogElement item )
{
	// Elements that are not MovieItem instances are ignored, as in openAvi.
	if ( item instanceof MovieItem )
	{
		MovieItem     movie = (MovieItem)item;
		URL           url;

		// Resolve URLs
		url = null;
		try
		{
			url = urlResolver.resolveUrl (movie.getHref ());
		}
		catch (MalformedURLException th)
		{
		}

		// Then call the browser
		if ( null != url  )
		{
			// Query is "url;width;height;title" with 16 added to the height, e.g. 320x240 gives
			// ";320;256;".
			try
			{
				(new BrowserNavigatorThread (this, new URL (getCodeBase(), "QuickTime.html?" +
								UrlUtils.encodeSpaces(url.toString()) + ";" +
								Integer.toString (movie.getWidth  ()) + ";" +
								Integer.toString (movie.getHeight () + 16) + ";" +
								UrlUtils.encodeSpaces(movie.getTitle ())
							), targetFrame)).start ();
			}
			catch (MalformedURLException th)
			{
			}
		}
	}
}

private	void openAvi   ( CatalogElement item )
{
	if ( item instanceof MovieItem )
	{
		MovieItem     movie = (MovieItem)item;
		URL           url;

		// Resolve URLs
		url = null;
		try
		{
			url = urlResolver.resolveUrl (movie.getHref ());
		}
		catch (MalformedURLException th)
		{
		}

		// Then call the browser
		if ( null != url  )
		{
			// The query has the same layout as the QuickTime page, but the height is passed
			// unchanged. For example, 320x240 gives ";320;240;".
			try
			{
				(new BrowserNavigatorThread (this, new URL (getCodeBase(), "AVI.html?" +
								UrlUtils.encodeSpaces(url.toString()) + ";" +
								Integer.toString (movie.getWidth  ()) + ";" +
								Integer.toString (movie.getHeight ()) + ";" +
								UrlUtils.encodeSpaces(movie.getTitle ())
							), targetFrame)).start ();
			}
			catch (MalformedURLException th)
			{
			}
		}
	}
}

	//===========================================================================
	private void createUrlResolver ()
	//===========================================================================
	{
		// The catalog may be null here when loading failed; the resolver then stays null.
		if (null != this.catalog)
			this.urlResolver = new ProjectContext (this.getDocumentFolderUrl(), this.catalog);
	}

//	===========================================================================
	private	void selectStartItem ()
//	===========================================================================
	{
		// Without a catalog nothing is selected, not even a redline item.
		if ( null != catalog )
		{
			ProjectTree    projectTree;
			RedlineTree    redlineTree;
			String         startId    = null;
			CatalogElement      item       = null;
			PreferenceStore prefs;            // Application's preference store

			prefs    = new PreferenceStore ();
			try
			{
				// The stored start id is keyed by the catalog URL and written by saveStartItem. A
				// failure while reading it leaves startId null.
				prefs.lock();
				startId = prefs.getPreference(catalog.getUrl(), "StartItemId");
				prefs.unlock();
			}
			catch (Throwable th)
			{
			}

			projectTree = catalog.getProjectTree ();
			redlineTree = ((null != redline) ? redline.getRedlineTree () : null);

			// Look for the element
			if (null != startId)
			{
				if (null != projectTree)
					item = CatalogUtils.findByIdentifier (projectTree, startId);
				if (null == item && null != redlineTree)
					item = CatalogUtils.findByIdentifier (redlineTree, startId);
			}

			// An id that is absent or no longer found falls back to the project tree's initial
			// item.
			if (null == item && null != projectTree)
				item = projectTree.findInitialItem ();

			// Found, show it
			if (null != item)
			{
				DefaultTreeModel          dtm;
				TreeNode[]                nodes;
				TreeNode                  node = null;
				TreePath                  path = null;

				dtm  = (DefaultTreeModel)tree.getModel ();

				// The node is looked up by identifier in the current model, so refreshTree must
				// already have built it.
				node = findItemNode (dtm, item);
				if (null != node)
				{
					nodes = dtm.getPathToRoot (node);
					if (null != nodes)
					{
						// This method leaves the selection to InitialNavigatorThread, which sets
						// it only once the document viewer has registered. That selection then
						// opens the item through CatalogSelectionListener.
						path = new TreePath (nodes);
						// Its folders open at once, so the tree is laid out at the width it has
						// with the item shown.
						tree.makeVisible (path);
						(new InitialNavigatorThread (this, path)).start ();
					}
				}
			}
		}
	}

//===========================================================================
private JPopupMenu createPopupMenu (CatalogElement c)
//===========================================================================
{
	JPopupMenu  m;
	m = null;

	// Without the action icons, slot 0 is null and no menu is made. Content items get save and
	// downloaded attachment, and redline items get all four actions. Any other element gets no
	// menu (null).
	if (null != popupActions[0])
	{
		if      (c instanceof ContentItem)
		{
			m = new JPopupMenu ();
			m.add (popupActions[0]);
			m.add (popupActions[2]);
		}
		else if (c instanceof RedlineItem)
		{
			m = new JPopupMenu ();
			m.add (popupActions[0]);
			m.add (popupActions[1]);
			m.add (popupActions[2]);
			m.add (popupActions[3]);
		}
	}

	if (null != m)
	{
		String href;
		href = CatalogUtils.getHref (c);
		if (null != href)
		{
			boolean         downloaded;
			boolean         attExist;
			URL             url;

			url        = null;
			try
			{
				// urlResolver is set only after start with a loaded catalog. An href that cannot
				// be resolved leaves url null.
				url = urlResolver.resolveUrl (href);
			}
			catch (MalformedURLException th)
			{
			}
			// A file counts as downloaded only when the resource cache reports it so for the
			// resolved URL. An unresolved href counts as not downloaded.
			downloaded = null != url && ResourceCache.getInstance ().getInfo (url).isDownloaded ();
			attExist   = false;

			// Set up attachment availability for the menu
			JDocumentViewer       jdv;
			jdv = (JDocumentViewer)ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer");
			if (null != jdv)
				attExist = jdv.isAttachmentTabSelected ();

			// Every menu shares the same action objects, so their enabled states are set again for
			// each element with an href. For example, take a downloaded redline item with the
			// attachment tab selected but no file owner. It gets save and downloaded attachment
			// enabled and local attachment disabled. Slot 1 is never changed here.
			popupActions[0].setEnabled (downloaded);
			popupActions[2].setEnabled (downloaded && attExist);
			popupActions[3].setEnabled (downloaded && attExist && c.getOwner () instanceof FileCatalogSource);
		}

		// CatalogPopupAction.getItem reads the element back from this property when an action
		// fires.
		m.putClientProperty ("catalog-element", c);
	}
	return m;
}

//	===========================================================================
	private	void loadAnnotations ()
//	===========================================================================
	{
		if (null != catalog)
		{
			CatalogCache   cache;
			CatalogElement      item;
			RedlineTree    redlineTree;

			// The cache is locked around reading and clearing the entries.
			cache = new CatalogCache ();
			cache.lock();
			for (Iterator it = cache.getEntries(catalog.getUrl()); it.hasNext(); )
			{
				// Entries for this catalog URL but another catalog id, compared ignoring case, are
				// skipped here but still removed below.
				CatalogCache.CacheEntry entry = (CatalogCache.CacheEntry)it.next ();

				// Set the file information
				if (catalog.getCatalogId ().equalsIgnoreCase (entry.getCatalogId ()))
				{
					// The project tree is searched first. The redline tree is searched only when
					// the id is not found there.
					item = CatalogUtils.findByIdentifier (catalog.getProjectTree (), entry.getItemId ());
					if (null != item)
					{
						// The element's owner becomes a FileCatalogSource for the cached file.
						// saveAnnotations and the local attachment action check for that owner.
						item.setOwner (new FileCatalogSource (entry.getFile ()));
					}
					else if (null != redline)
					{
						redlineTree = redline.getRedlineTree ();
						if (null != (item = CatalogUtils.findByIdentifier (redlineTree, entry.getItemId ())))
						{
							item.setOwner (new FileCatalogSource (entry.getFile ()));
						}
					}
				}
			}
			cache.removeEntries (catalog.getUrl ()); // Remove the cached entries of this catalog, even those whose items can't be found.
			cache.unlock();
		}

	}

//	===========================================================================
	private	void saveAnnotations ()
//	===========================================================================
	{
		if (null != catalog)
		{
			Iterator  it;
			CatalogElement item;
			List      items;
			items = new ArrayList ();

			// Both trees are walked in full, and each element owned by a FileCatalogSource is
			// collected.
			it = catalog.getProjectTree ().treeIterator ();
			while (it.hasNext ())
			{
				item = (CatalogElement)it.next ();
				if ( null != item.getOwner () &&
						item.getOwner () instanceof FileCatalogSource )
					items.add (item);
			}

			if (null != redline)
			{
				it = redline.getRedlineTree ().treeIterator ();
				while (it.hasNext ())
				{
					item = (CatalogElement)it.next ();
					if ( null != item.getOwner () &&
							item.getOwner () instanceof FileCatalogSource )
						items.add (item);
				}
			}

			// When no element has a file owner, nothing is written and the cache is never locked.
			if (items.size () > 0)
			{
				CatalogCache   cache;
				Date           date;

				cache = new CatalogCache ();
				// 1000 * 60 * 15 = 900000 ms, so entries expire 15 minutes after stop.
				date  = new Date (new Date ().getTime () + (1000 * 60 * 15)); // 15 Min
				cache.lock();
				it    = items.iterator ();
				while (it.hasNext ())
				{
					item = (CatalogElement)it.next ();
          // The item currently shown is not written, so its file owner is not restored on the next
          // start.
          if (currentItem != item)
            cache.addEntry (catalog.getUrl (), catalog.getCatalogId (),
                            item.getIdentifier (), ((FileCatalogSource)item.getOwner ()).getFile (), date);
				}
				cache.unlock();
			}
		} // if        
	}

	private void saveStartItem()
	{
		// Only a selected content or redline item is stored. No selection, or any other kind of
		// element, leaves the stored id as it was.
		if ((catalog != null) && (tree.getSelectionPath() != null)) {
			Object lastPathComponent = tree.getSelectionPath().getLastPathComponent();
			if (lastPathComponent instanceof DefaultMutableTreeNode) {
				Object obj = ((DefaultMutableTreeNode) lastPathComponent).getUserObject();
				if (obj instanceof CatalogElement) {
					CatalogElement ce = (CatalogElement) obj;
					if ((ce instanceof ContentItem) || (ce instanceof RedlineItem)) {
						PreferenceStore prefs = new PreferenceStore();
						prefs.lock();
						prefs.setPreference(catalog.getUrl(), "StartItemId", ce.getIdentifier());
						prefs.unlock();
					}
				}
			}
		}
	}

	//===========================================================================
	public static MessageBundle getResources ()
	//===========================================================================
	{
		return MessageBundle.getBundle ("com.bellano.reviewer.resource.Reviewer");
	}

//	===========================================================================
	private static void addGroupNodes  (
		DefaultTreeModel     model,
		DefaultMutableTreeNode   node,
		CatalogTree         group )
//	===========================================================================
	{
		CatalogElement        item;
		Iterator           it;

		// Set up the child iterator
		it = group.childIterator ();

		// Get the children
		while (it.hasNext ())
		{
			// Each top-level child of the group becomes a child of node, and addItemNode adds its
			// subtree.
			item = (CatalogElement)it.next ();
			addItemNode (model, node, item);
		}
	}

//	===========================================================================
	private static void addItemNode  (
		DefaultTreeModel      model,
		DefaultMutableTreeNode  node,
		CatalogElement         item )
//	===========================================================================
	{
		DefaultMutableTreeNode   cnode;      // Created node

		// Link elements become leaf nodes. Any other element is cast to CatalogContainer, so an
		// element that is neither kind throws ClassCastException.
		if ( item instanceof LinkElement )
		{
			cnode = new DefaultMutableTreeNode (item);
			node.add (cnode);
		}
		else
		{
			CatalogContainer  cont;           // The container
			CatalogElement         ce;           // Member of container
			Iterator           it;           // Member container iterator

			cont = (CatalogContainer)item;
			cnode = new DefaultMutableTreeNode (cont);
			node.add (cnode);

			// Children are added in iterator order, depth first, so the tree keeps the catalog's
			// order.
			it = cont.childIterator ();
			while (it.hasNext ())
			{
				ce = (CatalogElement)it.next ();
				addItemNode (model, cnode, ce);
			}
		}
	}

//	===========================================================================
	private static TreeNode findRedlineNode (
		DefaultTreeModel        model,
		RedlineFolder            folder )
//	===========================================================================
	{
		TreeNode   root;
		root = (TreeNode)model.getRoot ();
		return findRedlineNodeIn (root, folder);
	}

//	===========================================================================
	private static TreeNode findRedlineNodeIn (
		TreeNode                node,
		RedlineFolder            folder )
//	===========================================================================
	{
		TreeNode         tnc,tnr;     // Child of node, result of the recursion
		Object           tno;         // User object of tnc
		LinkElement      item;

		// Matching compares by reference against the folder's attached item. The search goes depth
		// first in child order, and the first hit is returned.
		item = folder.getAttachedItem ();
		tnr  = null;
		for (int i = 0; i < node.getChildCount (); i ++)
		{
			tnc = node.getChildAt (i);

			if (tnc instanceof DefaultMutableTreeNode)
			{
				tno = ((DefaultMutableTreeNode)tnc).getUserObject ();

				// The node points to a folder
				if (tno instanceof CatalogElement)
				{
					if (tno == item)
						return tnc;
					// The search descends only into nodes that hold a catalog element. Other nodes
					// and their subtrees are skipped.
					if (tnc.getChildCount () > 0 && null != (tnr = findRedlineNodeIn (tnc, folder)))
						return tnr;
				}
			}
		}
		return tnr;
	}

//===========================================================================
	private static TreeNode findItemNode    (
		DefaultTreeModel       model,
		CatalogElement          ce )
//===========================================================================
	{
		TreeNode  root;
		root = (TreeNode) model.getRoot ();
		return findItemNodeIn (root, ce);
	}

//===========================================================================
	private static TreeNode findItemNodeIn  (
		TreeNode             node,
		CatalogElement         ce )
//===========================================================================
	{
		TreeNode       tnco = null;
		for (int i = 0, nchl = node.getChildCount (); i < nchl; i ++)
		{
			tnco = node.getChildAt (i);
			if (tnco instanceof DefaultMutableTreeNode)
			{
				Object   tno;

				tno = ((DefaultMutableTreeNode)tnco).getUserObject ();
				if (tno instanceof CatalogElement)
				{
					// Unlike findRedlineNodeIn, this compares identifiers with equals, so ce's
					// identifier must not be null. The first node in depth-first order with that
					// identifier is returned.
					if (ce.getIdentifier ().equals (((CatalogElement)tno).getIdentifier ()))
						return tnco;
					else if (null != (tnco = findItemNodeIn (tnco, ce)))
						return tnco;
				}
			}
		}

		return null;
	}

	// Access for the helper classes of this package
	static void openItemOf (JCatalogViewer viewer, CatalogElement item)
	{
		viewer.openItem (item);
	}

	static JTree getTree (JCatalogViewer viewer)
	{
		// InitialNavigatorThread uses this tree to set the start selection.
		return viewer.tree;
	}

	static JPopupMenu createPopupMenuFor (JCatalogViewer viewer, CatalogElement item)
	{
		// Returns null when no menu applies to the element.
		return viewer.createPopupMenu (item);
	}

	static ProjectContext getUrlResolver (JCatalogViewer viewer)
	{
		// Null before start or when no catalog was loaded. DownloadedFileAttachment resolves hrefs
		// through it.
		return viewer.urlResolver;
	}
} // JCatalogViewer
