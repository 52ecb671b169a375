package com.bellano.reviewer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files with the given
 * extension.
 */
public class FileExtensionFilter extends FileFilter {
    private String extension;

    /**
     * Constructs a new file extension filter.
     * @param extension Extension to accept, including the leading dot.
     * Cannot be <code>null</code> or empty.
     */
    public FileExtensionFilter(String extension) {
        // The extension must include the leading dot, for example ".dwf".
        if (extension == null || extension.length() == 0) {
            throw new IllegalArgumentException("Invalid file extension.");
        }
        this.extension = extension;
    }

    /**
     * Accepts directories and files whose name, from the last dot on, equals
     * the extension, ignoring case.
     * @param file File to be considered.
     * @return <code>true</code> if the file is accepted.
     */
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String fileName = file.getName();
        int dotIndex;

        // Only the part from the last dot is compared. For example, "plan.old.DWF" matches ".dwf",
        // "archive.tar.gz" does not match ".tar.gz", and a name with no dot never matches.
        return (dotIndex = fileName.lastIndexOf('.')) != -1 && extension.equalsIgnoreCase(fileName.substring(dotIndex));
    }

    /**
     * Retrieves the mask of the filter.
     * @return The extension preceded by an asterisk.
     */
    public String getDescription() {
        // Because extension is a String, the char is concatenated rather than added; for example,
        // ".dwf" gives "*.dwf".
        return '*' + extension;
    }
}
