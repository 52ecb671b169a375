package com.bellano.dwf;

import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

/**
 *
 * Helper class to resolve DWF font names to system-provided font names.
 *
 */
public class FontMapper
{
    /**
     * Private constructor for creating a FontMapper staticly.
     */
    private FontMapper()
    {
        // The installed families are read once, when the instance is built. Fonts installed later
        // are not seen.
        familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        if (familyNames != null)
        {
            lowerCaseNames = new String[familyNames.length];
            for (int i = 0; i < familyNames.length; ++i)
            {
                lowerCaseNames[i] = familyNames[i].toLowerCase();
            }
        }
    }

    /**
     * Tries to match a system installed font with the passt font anme.
     * @param dwfFontName font name seen in a DWF file.
     * @return system-provided font name that matches the DWF font name best.
     */
    public String resolveFamily(String dwfFontName)
    {
        if (dwfFontName == null || dwfFontName.length() == 0)
            throw new IllegalArgumentException("Invalid font name.");
        // Matching ignores case. The cache is keyed by the lower-cased name, so "Arial" and
        // "ARIAL" share one entry.
        String lowerCaseName = dwfFontName.toLowerCase();
        if (cache.containsKey(lowerCaseName))
        {
            return (String)cache.get(lowerCaseName);
        }
        String resolvedName = null;

        // Look for identical names.
        for (int i = 0; i < lowerCaseNames.length; ++i)
        {
            if (lowerCaseNames[i].equals(lowerCaseName))
            {
                resolvedName = familyNames[i];
                break;
            }
        }

        // Look for contained names.
        if (resolvedName == null)
        {
            // The first system family, in system order, whose name occurs inside the DWF name
            // wins, e.g. "arial bold" matches a family named "arial".
            for (int i = 0; i < lowerCaseNames.length; ++i)
            {
                if (lowerCaseName.indexOf(lowerCaseNames[i]) != -1)
                {
                    resolvedName = familyNames[i];
                    break;
                }
            }
        }

        // Look for containing names.
        if (resolvedName == null)
        {
            // Otherwise the first system family whose name contains the DWF name is used.
            for (int i = 0; i < lowerCaseNames.length; ++i)
            {
                if (lowerCaseNames[i].indexOf(lowerCaseName) != -1)
                {
                    resolvedName = familyNames[i];
                    break;
                }
            }
        }

        // Fall back to a generic family.
        if (resolvedName == null)
        {
            // "SansSerif" is a logical font family that exists on every Java platform.
            resolvedName = "SansSerif";
        }

        // Fallback results are cached too, so a miss is not searched again.
        cache.put(lowerCaseName, resolvedName);
        return resolvedName;
    }

    /**
     * Return a reference to the global static instance.
     * @return global FontMapper instance.
     */
    public static FontMapper getInstance()
    {
        // The instance is created on first use and then shared by all callers.
        if (instance == null)
        {
            instance = new FontMapper();
        }
        return instance;
    }

    // instance variables --------------------------------------------------

    private String[] familyNames;
    private String[] lowerCaseNames;
    private Hashtable cache = new Hashtable();

    // class variables --------------------------------------------------

    private static FontMapper instance;
}
