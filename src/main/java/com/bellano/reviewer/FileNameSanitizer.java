package com.bellano.reviewer;

import java.io.File;

/**
 * Sanitizes file names so that they do not contain any illegal characters.
 */
public class FileNameSanitizer {
  
  private static final FileNameSanitizer instance = new FileNameSanitizer();
  
  /**
   * Sanitizes a file path by replacing illegal characters in the name part.
   */
  public File sanitizePath(File path) {
    if (path != null) {
      File parentPath = path.getParentFile();
      String fileName = sanitizeFileName (parentPath, path.getName ());
      return new File(parentPath, fileName);
    }
    else {
      return path;
    }
  }
  
  
  /**
   * Sanitizes a file name by replacing illegal characters in the base name.
   */
  private String sanitizeFileName(File parentPath, String fileName) {
    // Splits at the last dot, so "a.b.c" gives base "a.b" and extension ".c"; a name with no dot
    // gets an empty extension.
    int dotPos = fileName.lastIndexOf('.');
    if (dotPos == -1) {
      return sanitizeNameParts (parentPath, fileName, "");
    }
    else {
      return sanitizeNameParts (parentPath, fileName.substring (0, dotPos), fileName.substring (dotPos));
    }
  }
  
  
  /**
   * Sanitizes a file name part, length included.
   */
  private String sanitizeNameParts(File parentPath, String baseName, String extension) {
    // Caps the base at 27 characters and the extension, dot included, at 4, so a result has at
    // most 31; "report.html" becomes "report.htm".
    baseName = baseName.substring(0, Math.min(27, baseName.length()));
    extension = extension.substring(0, Math.min(4, extension.length()));
    String name = baseName + extension;
    
    StringBuffer newPart = new StringBuffer();
    for (int i = 0, l = name.length (); i < l; i++) {
      char c = name.charAt (i);
      // The base and the cut extension are filtered alike; the extension's dot is kept.
      if (Character.isLetterOrDigit (c) || c == ' ' || c == '.' || c == '-' || c == '_') {
        newPart.append (c);
      }
      else {
        newPart.append ('_');
      }
    }
    return newPart.toString ();
  }

  
  /**
   * Converts the specified file name to a "safe" name by removing illegal
   * characters.
   * 
   * @throws IllegalArgumentException
   *           if the input file name is <code>null</code> or an empty string.
   */
  public static String getSafeFileName (String fileName) {
    if (fileName == null || fileName.length() == 0) {
      throw new IllegalArgumentException("Invalid file name.");
    }
    // Only the name part comes back, so any directory in the input is dropped.
    return instance.sanitizePath(new File(fileName)).getName();
  }

}
