/*
 * Builds the viewer's mail tab: a toolbar, created only when its icon strip loads, over a split
 * pane with the attachment and address list on the left and the SMTP settings form on the right,
 * which starts hidden. SMTP host, port, account and sender are read from a preference store keyed
 * by the viewer's code base when the panel is built, and written back on request or after a
 * successful send. Sending first checks the required fields on the calling thread. A worker thread
 * then builds a multipart message from the list's fields and files and sends it through an SMTP
 * client, with a retry path for authentication. It reports its busy state and any errors back on
 * the Swing event thread.
 */
package com.bellano.reviewer;

import com.bellano.awt.ImageStrip;
import com.bellano.mail.FallbackAuthenticator;
import com.bellano.mail.FilePart;
import com.bellano.mail.InvalidAddressException;
import com.bellano.mail.LoginFailedException;
import com.bellano.mail.MailAddress;
import com.bellano.mail.MailException;
import com.bellano.mail.MailMessage;
import com.bellano.mail.MultipartContent;
import com.bellano.mail.PreSendAuthenticator;
import com.bellano.mail.SmtpClient;
import com.bellano.mail.SmtpRefusedException;
import com.bellano.mail.TextPart;
import com.bellano.reviewer.event.SimpleEvent;
import com.bellano.reviewer.event.SimpleEventListener;
import com.bellano.reviewer.util.PreferenceStore;
import com.bellano.swing.ComponentUtils;
import com.bellano.swing.KeyedToolBar;
import com.bellano.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that provides UI for sending documents by email.
 */
public class DocumentMailPanel extends JPanel {
  
  /**
   * Document viewer applet.
   */
  private JDocumentViewer viewer;
  
  /**
   * Tool bar that contains main actions for email.
   */
  private JToolBar toolBar;
  
  /**  
   * Label with instructions or source document indicator.
   */
  private JLabel statusLabel;

  /**
   * Sizes the components.
   */
  private JSplitPane splitPane;
  
  /**
   * Panel that lists the attachments.
   */
  private DocumentListPanel documentList;
  
  /**
   * Panel for SMTP settings.
   */
  private SmtpSettingsPanel detailPanel;
  
  /**
   * Saved width of the details panel.
   */
  private int savedDetailWidth = -1;

  /**
   * Action that is enabled only while list items are selected.
   */
  private Action removeAction;
  
  
  /**
   * Initializes a new mail panel.
   */
  public DocumentMailPanel(JDocumentViewer viewer) {
    // The viewer is required because its code base locates the toolbar image strip and keys every
    // stored preference, and it is passed as the parent of every error dialog.
    if (viewer == null) {
      throw new IllegalArgumentException("Invalid document viewer applet.");
    }
    this.viewer = viewer;
    // Builds the controls and then loads saved settings, so every component field is set once the
    // constructor returns.
    buildUi();
  }
  
  
  /**
   * Adds the specified attachment to the list.
   */
  public void addAttachment(ReviewSource attachment) {
    documentList.addAttachment (attachment);
  }

  
  public void onStart() {
  }

  
  /**
   * Stores the current SMTP settings.
   */
  public void saveSettings() {
    // Public entry to the same write that runs after a successful send; any failure while saving
    // is swallowed.
    storeSettings();
  }


  /**
   * Updates the panel to reflect that a new document has been opened for viewing.
   * 
   * @param url An URL that has the document location.
   * @param mime The MIME type of the document.
   */
  public void openDocument(URL url, String mime) {
    // Both checks throw IllegalArgumentException before anything changes, so a null URL or a null
    // or empty MIME type leaves the list's document in place.
    if (url == null) {
      throw new IllegalArgumentException("Invalid document URL.");
    }
    if (mime == null || mime.length() == 0) {
      throw new IllegalArgumentException("Invalid document MIME type.");
    }
    documentList.clearDocument ();
  }
  
  
  /**
   * Clears the document stored by the panel.
   */
  public void clearDocument() {
    documentList.clearDocument ();
  }
  

  /**
   * Swing does not pass the enabled state down to child components, so each major child is set
   * here explicitly.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    toolBar.setEnabled(enabled);
    statusLabel.setEnabled(enabled);
    splitPane.setEnabled(enabled);
    documentList.setEnabled(enabled);
    detailPanel.setEnabled(enabled);
  }
  
  
  /**
   * Creates the GUI controls.
   */
  private void buildUi() {
    MessageBundle messages = JDocumentViewer.getResources ();
    ImageStrip buttonStrip = null;
    try {
      // A malformed URL leaves buttonStrip null; then no toolbar actions are created at all and
      // removeAction stays null.
      buttonStrip = ImageStrip.fromUrl (new URL (viewer.getCodeBase(), "images/MailerToolbar.gif"));
    }
    catch (MalformedURLException ignored) {
    }
    
    // Create basic actions.
    toolBar = new KeyedToolBar ();
    toolBar.setFloatable (false);

    // The strip must hold at least four images, used in order for send, clear attachments, choose
    // files and toggle the settings pane.
    if (buttonStrip != null && buttonStrip.getCount() >= 4) {
      Action action = new AbstractAction (null, new ImageIcon (buttonStrip.getImage (0))) {
        public void actionPerformed (ActionEvent e) {
          sendMail ();
        }
      };
      action.putValue (Action.SHORT_DESCRIPTION, messages.getString ("ID-DV-700"));
      toolBar.add (new JButton (action));
      toolBar.addSeparator ();
      
      action = new AbstractAction (null, new ImageIcon (buttonStrip.getImage (1))) {
        public void actionPerformed (ActionEvent e) {
          clearAttachments ();
        }
      };
      action.putValue (Action.SHORT_DESCRIPTION, messages.getString ("ID-DV-701"));
      // Kept in a field so the selection listener can switch it; it starts disabled because the
      // list begins with nothing selected.
      removeAction = action;
      removeAction.setEnabled (false);
      toolBar.add (new JButton (action));
      toolBar.addSeparator ();

      action = new AbstractAction (null, new ImageIcon (buttonStrip.getImage (2))) {
        public void actionPerformed (ActionEvent e) {
          chooseFiles ();
        }
      };
      action.putValue (Action.SHORT_DESCRIPTION, messages.getString ("ID-DV-702"));
      toolBar.add (new JButton (action));
      toolBar.addSeparator ();

      action = new AbstractAction (null, new ImageIcon (buttonStrip.getImage (3))) {
        public void actionPerformed (ActionEvent e) {
          // The toggle follows the pane's current visibility, not the toggle button's selected
          // state.
          setDetailsVisible (!detailPanel.isVisible ());
        }
      };
      action.putValue (Action.SHORT_DESCRIPTION, messages.getString ("ID-DV-703"));
      toolBar.add (new JToggleButton (action));
    }
    ComponentUtils.setRollover (toolBar, true);
    
    // Create the status label.
    statusLabel = new JLabel ();
    statusLabel.setBorder (BorderFactory.createEmptyBorder (0, 10, 0, 0));
    
    JPanel headerLabelPanel = new JPanel ();
    headerLabelPanel.setBorder (BorderFactory.createEmptyBorder (0, 10, 0, 0));
    headerLabelPanel.setLayout (new BorderLayout());
    headerLabelPanel.add (new JSeparator (JSeparator.VERTICAL), BorderLayout.WEST);
    headerLabelPanel.add (statusLabel);
    
    JPanel headerPanel = new JPanel ();
    headerPanel.setLayout (new BorderLayout ());
    headerPanel.add (new JSeparator (), BorderLayout.NORTH);
    headerPanel.add (toolBar, BorderLayout.WEST);
    headerPanel.add (headerLabelPanel, BorderLayout.CENTER);
    headerPanel.add (new JSeparator (), BorderLayout.SOUTH);
    
    // Create the body panel.
    splitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true);
    splitPane.setLeftComponent (documentList = new DocumentListPanel ());
    splitPane.setRightComponent (detailPanel = new SmtpSettingsPanel ());
    // A proportional location of 1.0 pushes the divider to the far right, giving the whole width
    // to the list while the settings pane is hidden.
    splitPane.setDividerLocation (1.0);
    
    JPanel bodyPanel = new JPanel ();
    bodyPanel.setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));
    bodyPanel.setLayout (new BorderLayout ());
    bodyPanel.add (splitPane, BorderLayout.CENTER);
    
    // Assemble the GUI.
    setLayout (new BorderLayout ());
    add (headerPanel, BorderLayout.NORTH);
    add (bodyPanel, BorderLayout.CENTER);
    
    // Configure the components.
    detailPanel.setVisible (false);
    
    // Register event listeners.
    documentList.addEventListener (new SimpleEventListener () {
      public void onEvent (SimpleEvent e) {
        // Any event from the list puts back the text used while composing, replacing the text
        // shown after a send.
        updateStatusLabel (true);
      }
    });
    documentList.addListSelectionListener (new ListSelectionListener () {
      public void valueChanged(ListSelectionEvent e) {
        boolean empty = ((ListSelectionModel) e.getSource ()).isSelectionEmpty ();
        // Enabled exactly while the list selection is non-empty; setEnabled is only called when
        // the state actually has to flip. Without the toolbar strip there is no action.
        if (removeAction != null && removeAction.isEnabled () == empty) {
          removeAction.setEnabled (!empty);
        }
      }
    });
    
    // Initialize components.
    updateStatusLabel (true);
    // Runs after the split pane's children exist, since loaded values go into both the settings
    // form and the list's sender field.
    loadSettings ();
  }
  
  
  /**
   * Updates the status label to reflect the current state of the panel.
   */
  private void updateStatusLabel(boolean update) {
    // true is passed at build time and on list events, false only after a successful send; each
    // picks one of two resource texts.
    statusLabel.setText (JDocumentViewer.getResources ().getString (update ? "ID-DV-420" : "ID-DV-421"));
  }


  /**
   * Shows or hides the details pane.
   */
  private void setDetailsVisible(boolean visible) {
    // Does nothing when the pane is already in the requested state, so the width is saved only
    // when the pane is really hidden.
    if (detailPanel.isVisible () != visible) {
      if (visible) {
        // On show, the pane gets its last width, or its preferred width if it was never hidden;
        // e.g. a maximum divider location of 600 and a saved width of 200 put the divider at 400.
        if (savedDetailWidth != -1) {
          splitPane.setDividerLocation (splitPane.getMaximumDividerLocation () - savedDetailWidth);
        } else {
          splitPane.setDividerLocation (splitPane.getMaximumDividerLocation () - detailPanel.getPreferredSize ().width);
        }
      } else {
        // Recorded before hiding, while the pane still has its laid-out width.
        savedDetailWidth = detailPanel.getWidth ();
      }
      detailPanel.setVisible (visible);
      // Makes the split pane lay out and paint again after the visibility change.
      revalidate ();
      repaint ();
    }
  }
  
  
  /**
   * Restores the settings for the previous session.
   */
  private void loadSettings() {
    // Each value is keyed by the viewer's code base, so different code bases keep separate
    // settings.
    PreferenceStore store = new PreferenceStore();
    // Any Throwable from the store is swallowed, so a failed read never stops the panel from being
    // built.
    try {
      store.lock();
      
      String value;
      // A missing preference leaves the field as it was built; e.g. the port keeps its initial 25.
      if ((value = store.getPreference (viewer.getCodeBase(), "SMTPHost")) != null) {
        detailPanel.setHost (value);
      }
      if ((value = store.getPreference (viewer.getCodeBase(), "SMTPPort")) != null) {
        // A stored port that is not a number is ignored, keeping the current port text.
        try {
          detailPanel.setPort (Integer.parseInt (value));
        }
        catch (NumberFormatException ignored) {
        }
      }
      if ((value = store.getPreference (viewer.getCodeBase(), "SMTPAccount")) != null) {
        detailPanel.setAccount (value);
      }
      if ((value = store.getPreference (viewer.getCodeBase(), "SMTPFrom")) != null) {
        documentList.setSender (value);
      }
      
      store.unlock();
    }
    catch (Throwable ignored) {
    }
  }


  /**
   * Saves the SMTP settings for the next session.
   */
  private void storeSettings() {
    // Called by saveSettings and by the worker after a successful send. The port is written as
    // getPort returns it, so unparsable text is stored as 25, and any Throwable is swallowed.
    PreferenceStore store = new PreferenceStore();
    try {
      store.lock();
      store.setPreference (viewer.getCodeBase(), "SMTPHost", detailPanel.getHost());
      store.setPreference (viewer.getCodeBase(), "SMTPPort", Integer.toString(detailPanel.getPort()));
      store.setPreference (viewer.getCodeBase(), "SMTPAccount", detailPanel.getAccount());
      store.setPreference (viewer.getCodeBase(), "SMTPFrom", documentList.getSender());
      store.unlock();
    }
    catch (Throwable ignored) {
    }
  }
  
  
  /**
   * Initiates sending the file(s).
   */
  private void sendMail() {
    // Check for extra details.
    String host = detailPanel.getHost ();
    // These checks run on the calling thread before any worker starts; the first one that fails
    // shows its error and returns.
    String from = documentList.getSender();
    String[] to = documentList.getRecipients();
    
    if (host == null || host.length() == 0) {
      if (!detailPanel.isVisible ()) {
        // A missing host opens the settings pane, so the host field is in view alongside the
        // error.
        setDetailsVisible (true);
      }
      ReviewMessageDialog.showError (viewer, JDocumentViewer.getResources ().getString ("ERR-DV-0"));
      return;
    }
    if (from == null || from.length() == 0) {
      ReviewMessageDialog.showError (viewer, JDocumentViewer.getResources ().getString ("ERR-DV-1"));
      return;
    }
    if (to == null || to.length == 0) {
      ReviewMessageDialog.showError (viewer, JDocumentViewer.getResources ().getString ("ERR-DV-3"));
      return;
    }

    // Start the actual mailing.
    Thread thread = new Thread () {
      
      // Created along with the thread object, before start, on the thread that called sendMail.
      private MailSendingPanel sendingPanel = new MailSendingPanel (viewer, this);
      
      // Holds the client from the latest sendWith call, so the refusal handler can ask the
      // refusing server whether it supports authentication.
      private SmtpClient mailer;
      
      public void run() {
        // The overlay is hidden in finally, so it clears even when building fails or a runtime
        // exception escapes.
        setBusy (true);
        try {
          MailMessage message;
          // A null message means buildMessage has already shown an error, so nothing is sent.
          if ((message = buildMessage()) != null) {
            sendMessage (message);
          }
        }
        finally {
          setBusy (false);
        }
      }
      
      private MailMessage buildMessage() {
        MessageBundle bundle = JDocumentViewer.getResources ();
        // Sender and recipients are read again from the list here, on the worker thread, rather
        // than reused from the checks in sendMail.
        MailMessage mail = new MailMessage("UTF-8");
        MultipartContent multipartBody = new MultipartContent();

        // Set the sender.
        try {
          mail.setFrom(new MailAddress(documentList.getSender ()));
        }
        catch (InvalidAddressException ex) {
          // The first invalid address ends building with its own error, so no message is sent.
          showError (bundle.getString ("ERR-DV-2", new Object[] { documentList.getSender () }));
          return null;
        }
        
        // Add all recipients.
        String[] recipients = documentList.getRecipients ();
        List list = new ArrayList ();
        // Addresses are parsed in list order; with two entries where the second does not parse,
        // the first is added, then the error names the second and null is returned.
        for (int i = 0; i < recipients.length; i++) {
          try {
            list.add (new MailAddress (recipients[i]));
          }
          catch (InvalidAddressException ex) {
            showError (bundle.getString ("ERR-DV-4", new Object[] { recipients[i] }));
            return null;
          }
        }
        // Copy recipients are parsed only once the To list is non-empty; a null copy array is
        // skipped, and an empty one leaves Cc unset.
        if (list.size () > 0) {
          mail.setTo ((MailAddress[]) list.toArray (new MailAddress[list.size()]));
          
          if ((recipients = documentList.getCopyRecipients()) != null) {
            list.clear ();
            for (int i = 0; i < recipients.length; i++) {
              try {
                list.add (new MailAddress(recipients[i]));
              }
              catch (InvalidAddressException ex) {
                showError (bundle.getString ("ERR-DV-6", new Object[] { recipients[i] }));
                return null;
              }
            }
            if (list.size () > 0) {
              mail.setCc ((MailAddress[]) list.toArray (new MailAddress[list.size()]));
            }
          }
        }
        else {
          // Reached only with an empty recipients array, since any invalid entry has already
          // returned.
          showError (bundle.getString ("ERR-DV-5"));
          return null;
        }

        // Insert the subject.
        mail.setSubject(documentList.getSubject());
        
        // Add the body part.
        multipartBody.addPart(new TextPart(documentList.getBody(), "UTF-8"));

        // Add additional attachments.
        ReviewSource [] sources;
        // The text body is the first part; each attachment that has a file follows in list order
        // under its display name, and entries whose getFile is null are skipped.
        if ((sources = documentList.getAttachments()) != null) {
          if (sources.length > 0) {
            for (int i = 0; i < sources.length; i++) {
              File file = sources[i].getFile ();
              if (file != null) {
                multipartBody.addPart(new FilePart(file, sources[i].getName(), "UTF-8"));
              }
            }
          }
        }
        
        // Wrap the completed message and return it.
        mail.setContent(multipartBody);
        return mail;
      }
      
      private void sendMessage(MailMessage message) {
        try {
          // Extract some values from the detail panel.
          String host = detailPanel.getHost ();
          int port = detailPanel.getPort ();
          // Credentials are passed only while the authentication box is ticked; otherwise account
          // is null and the refusal retry below is skipped.
          String account = (detailPanel.isAuthEnabled () ? detailPanel.getAccount () : null);
          String password = (detailPanel.isAuthEnabled () ? detailPanel.getPassword () : null);
          
          try {
            // On a refusal with an account set and server authentication available, a separate
            // login is tried, then the message is resent without credentials; otherwise the
            // refusal is shown.
            sendWith (host, port, account, password, message);
          }
          catch (SmtpRefusedException sendFailure) {
            // If we requested an authenticated send and the SMTP server supports
            // some sort of authentication, authenticate separately and try again.
            if (account != null && mailer.supportsAuthentication ()) {
              // Any SmtpRefusedException raised in this block, including a resend that is refused
              // again, falls to the handler below, which tries the fallback login and one final
              // resend.
              try {
                PreSendAuthenticator preSender = new PreSendAuthenticator (host);
                boolean success = false;
                try {
                  preSender.setLog (new PrintWriter (System.out));
                  // The separate login logs to standard output; a MailException marks it as failed
                  // without stopping the flow.
                  preSender.connect ();
                  preSender.login (account, password);
                  preSender.disconnect ();
                  success = true;
                }
                catch (MailException ex) {
                  ex.printStackTrace ();
                }

                if (success) {
                  // After the separate login, the message is resent with no credentials.
                  sendWith (host, port, null, null, message);
                }
                else {
                  // Try the fallback authentication.
                  FallbackAuthenticator postSender = new FallbackAuthenticator (host);
                  try {
                    postSender.setLog (new PrintWriter (System.out));
                    postSender.login (account, password);
                    postSender.close ();
                    success = true;
                  }
                  catch (MailException ex) {
                    ex.printStackTrace ();
                  }
                  
                  if (!success) {
                    // Rethrow the original exception.
                    throw sendFailure;
                  }
                  
                  sendWith (host, port, null, null, message);
                }
              }
              catch (SmtpRefusedException retryFailure) {
                // Try the fallback authentication.
                FallbackAuthenticator postSender = new FallbackAuthenticator (host);
                // If the fallback login fails, the first refusal is reported, not the retry's.
                boolean success = false;
                try {
                  postSender.setLog (new PrintWriter (System.out));
                  postSender.login (account, password);
                  postSender.close ();
                  success = true;
                }
                catch (MailException ex) {
                  ex.printStackTrace ();
                }
                
                if (!success) {
                  // Rethrow the original exception.
                  throw sendFailure;
                }
                
                sendWith (host, port, null, null, message);
              }
            }
            else {
              throw sendFailure;
            }
          }
          
          // Store the SMTP settings.
          storeSettings ();
          
          // Update the status label.
          try {
            // Posted with invokeLater because this runs on the worker thread; it is reached only
            // after a send succeeds and the settings have been saved.
            SwingUtilities.invokeLater (new Runnable () {
              public void run() {
                updateStatusLabel (false);
              }
            });
          }
          catch (Throwable ignored) {
          }
        }
        catch (MailException ex) {
          // A MailException from creating the client, logging in or sending ends here and is shown
          // as its message in a dialog.
          showError (ex.getMessage ());
        }
      }
      
      private void sendWith(String host, int port, String username, String password, MailMessage message) throws MailException {
        // Each attempt creates a new client and replaces mailer.
        mailer = new SmtpClient (host, port);
        mailer.setResources (JDocumentViewer.getResources ());
        mailer.setLog (new PrintWriter (System.out));
        if (username != null) {
          try {
            mailer.login (username, password);
          }
          catch (LoginFailedException ex) {
            // A rejected login becomes a plain MailException with a localized text, so it is shown
            // rather than retried through the refusal path.
            throw new MailException (JDocumentViewer.getResources ().getString ("ERR-DV-7"));
          }
        }
        else {
          // With no username, login is still called, with nulls.
          mailer.login (null, null);
        }
        mailer.send (message);
        mailer.close ();
      }
      
      protected void setBusy(final boolean busy) {
        try {
          // invokeAndWait blocks the worker until the panel is updated; interruption and
          // invocation errors are ignored. Shown, the panel also disables the other viewers.
          SwingUtilities.invokeAndWait (new Runnable () { public void run() { if (busy) sendingPanel.showOverlay (); else sendingPanel.hideOverlay (); } });
        }
        catch (Throwable ignored) {
        }
      }
      
      protected void showError(final String message) {
        try {
          // Blocks the worker until the dialog call returns on the Swing event thread; any failure
          // of that hand-off is ignored.
          SwingUtilities.invokeAndWait (new Runnable () {
            public void run() {
              ReviewMessageDialog.showError (viewer, message);
            }
          });
        }
        catch (Throwable ignored) {
        }
      }
    };
    // sendMail returns at once; results arrive through the overlay, the dialogs and the status
    // label.
    thread.start ();
  }

  
  /**
   * Clears the list of attachments.
   */
  private void clearAttachments() {
    documentList.clearAttachments();
  }
    
  
  /**
   * Lets the user choose a set of files to attach.
   */
  private void chooseFiles() {
    File[] files;
    StartDirFileChooser fileChooser = new StartDirFileChooser ();
    // Cancelling adds nothing; each chosen file becomes an attachment named after its file name.
    fileChooser.setMultiSelectionEnabled (true);
    if (fileChooser.showOpenDialog (DocumentMailPanel.this) == JFileChooser.APPROVE_OPTION) {
      if ((files = fileChooser.getSelectedFiles()) != null && files.length > 0) {
        for (int i = 0; i < files.length; i++) {
          documentList.addAttachment (new FileAttachment(files[i]));
        }
      }
    }
  }
  
}
