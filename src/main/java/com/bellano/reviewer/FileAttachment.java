package com.bellano.reviewer;

import java.io.File;

/**
 * Holds a name and a file to attach. 
 */
class FileAttachment implements ReviewSource {
  /**
   * The caption to display.
   */
  private String name;
  
  /**
   * The file to attach.
   */
  private File file;

  
  /**
   * Initializes the object with the specified file. 
   */
  public FileAttachment(File file) {
    // file must not be null. The caption starts as the file's name part and setName changes only
    // the caption, not the file.
    this.name = file.getName();
    this.file = file;
  }


  /**
   * Returns the name of the attachment.
   */
  public String getName () {
    return name;
  }

  
  /**
   * @see com.bellano.reviewer.ReviewSource#setName(java.lang.String)
   */
  public void setName(String name) {
    this.name = name;
  }
  

  /**
   * @see com.bellano.reviewer.ReviewSource#getFile()
   */
  public File getFile () {
    return file;
  }
  
}
