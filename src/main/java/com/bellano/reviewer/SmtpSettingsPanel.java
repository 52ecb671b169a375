package com.bellano.reviewer;

import com.bellano.swing.ComponentUtils;
import com.bellano.util.MessageBundle;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that prompts for SMTP settings.
 */
public class SmtpSettingsPanel extends ReviewerComponent {
  
  /**
   * Specifies the name of the SMTP server to use.
   */
  private JTextField hostField;
  
  /**  
   * Specifies an alternative port number to use, which defaults to 25.
   */
  private JTextField portField;
  
  /**
   * Toggles whether to enable authentication or not.
   */
  private JCheckBox authCheckBox;
  
  /**
   * Account to use in authenticated mode.
   */
  private JTextField accountField;
  
  /**
   * Password to use in authenticated mode.
   */
  private JPasswordField passwordField;
  
  /**
   * Points to the GUI controls that depend on the authentication check box.
   */
  private JComponent[] fieldArray = new JComponent[4];
  
  
  /**
   * Initializes a new SMTP settings panel.
   */
  public SmtpSettingsPanel() {
    buildUi();
  }

  
  /**
   * Extracts the SMTP host name from this panel.
   */
  public String getHost() {
    return hostField.getText ();
  }
  
  
  /**
   * Sets the SMTP host name of this panel.
   */
  public void setHost(String host) {
    hostField.setText (host);
  }
  
  
  /**
   * Extracts the SMTP port number to use.
   */
  public int getPort() {
    try {
      return Integer.parseInt (portField.getText ());
    }
    catch (NumberFormatException ignored) {
    }
    // Empty or non-numeric text, including digits padded with spaces, yields 25.
    return 25;
  }
  
  
  /**
   * Sets the SMTP port number to use.
   */
  public void setPort(int port) {
    portField.setText (Integer.toString (port));
  }
  
  
  /**
   * Checks whether the user wants to enable authentication for the SMTP
   * server. 
   */
  public boolean isAuthEnabled() {
    return authCheckBox.isSelected ();
  }
  
  
  /**
   * Returns the account name entered by the user for the SMTP server.
   */
  public String getAccount() {
    return accountField.getText ();
  }
  
  
  /**
   * Pre-fills the account name for the SMTP server.
   */
  public void setAccount(String account) {
    accountField.setText (account);
  }
  
  
  /**
   * Returns the password for authenticating to the SMTP server.
   */
  public String getPassword() {
    return passwordField.getText ();
  }
  
  
  /**
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled (enabled);
    // Children are enabled first, then the authentication group is switched off again unless the
    // check box is selected; the order matters.
    ComponentUtils.setChildrenEnabled (SmtpSettingsPanel.this, enabled);
    setAuthFieldsEnabled (enabled && authCheckBox.isSelected ());
  }
  
  
  /**
   * Creates the GUI controls.
   */
  private void buildUi() {
    MessageBundle messages = JDocumentViewer.getResources ();
    
    final double P = 4;              // Outer padding
    int i = 0;
    
    double[] columnGrid = {
      P,
      TableLayout.FILL,
      P
    };
    final double B = 4;     // Between-group blocks separation height 
    final double b = 4;     // Between blocks in the same group height 

    // Constraints "1, n" below name the fill column and these row indexes: 1 and 2 host, 4 and 5
    // port, 7 check box, 9 and 10 account, 12 and 13 password; row 6 is a gap of 12.
    double[] rowGrid = {
      P,
      TableLayout.PREFERRED,
      TableLayout.PREFERRED,
      B,
      TableLayout.PREFERRED,
      TableLayout.PREFERRED,
      3 * b,
      TableLayout.PREFERRED,
      B,
      TableLayout.PREFERRED,
      TableLayout.PREFERRED,
      B,
      TableLayout.PREFERRED,
      TableLayout.PREFERRED,
      TableLayout.FILL,
      P
    };

    getContentPane ().setLayout (new TableLayout (columnGrid, rowGrid));
    getContentPane ().add (new JLabel (messages.getString ("ID-DV-500")), "1, 1");
    getContentPane ().add (hostField = new JTextField (), "1, 2");

    getContentPane ().add (new JLabel (messages.getString ("ID-DV-501")), "1, 4");
    getContentPane ().add (portField = new JTextField ("25"), "1, 5");
    
    getContentPane ().add (authCheckBox = new JCheckBox (messages.getString ("ID-DV-505")), "1, 7");
    
    // i runs from 0 to 4 here, filling exactly the four slots of fieldArray in order.
    getContentPane ().add (fieldArray[i++] = new JLabel (messages.getString ("ID-DV-502")), "1 , 9");
    getContentPane ().add (fieldArray[i++] = accountField = new JTextField (), "1, 10");
    
    getContentPane ().add (fieldArray[i++] = new JLabel (messages.getString ("ID-DV-503")), "1, 12");
    getContentPane ().add (fieldArray[i++] = passwordField = new JPasswordField (), "1, 13");
    
    setTitle (messages.getString ("ID-DV-6"));
    
    authCheckBox.addChangeListener (
      new ChangeListener () {
        public void stateChanged(ChangeEvent e) {
          // Change events also fire on rollover and press; setAuthFieldsEnabled ignores calls that
          // match the current state.
          setAuthFieldsEnabled (authCheckBox.isSelected ());
        }
      }
    );

    // Initialize the authentication check sensitive group.
    setAuthFieldsEnabled (false);
  }

  
  /**
   * Updates the enabled status of fields related to the "Use
   * authentication" check box.
   */
  private void setAuthFieldsEnabled(boolean authEnabled) {
    // Check current state.
    if (fieldArray[0].isEnabled() != authEnabled) {
      // All four fields are always switched together, so the first one's state stands for the
      // group.
      for (int i = 0; i < fieldArray.length; i++) {
        fieldArray[i].setEnabled(authEnabled);
      }
    }
  }
  
}
