package com.bellano.reviewer;

/**Holds references to the MIME types handled by the viewer.
 * It has methods to find out certain types of MIME types.
 */
public class MimeTypes {

	/**All supported MIME types.*/
	private static final String[] SUPPORTED_TYPES = {
		"image/gif", "image/jpeg", "image/x-png", "image/bmp", "drawing/x-dwf", "text/html", "video/quicktime", "video/x-msvideo"
	};
	/**Directly paintable MIME types.*/
	private static final String[] DRAWABLE_TYPES = {
		"image/gif", "image/jpeg", "image/x-png", "image/bmp", "drawing/x-dwf"
	};
	/**MIME types that can be embedded in a browser component.*/
	private static final String[] EMBEDDED_TYPES = {
		"text/html", "video/quicktime", "video/x-msvideo"
	};
	/**MIME types of DWF files.*/
	private static final String[] DWF_TYPES = {
		"drawing/x-dwf"
	};
	/**File extensions of DWF files.*/
	private static final String[] DWF_EXTENSIONS = {
		".dwf"
	};
	/**MIME types of image files.*/
	private static final String[] IMAGE_TYPES = {
		"image/gif", "image/jpeg", "image/x-png", "image/bmp"
	};
	/**File extensions of image files.*/
	private static final String[] IMAGE_EXTENSIONS = {
		".gif", ".jpg", ".png", ".bmp"
	};

	/**MimeTypes constructor. Prevents instantiation.*/
	private MimeTypes() {
	}

	/**Returns <b>true</b> if the MIME type is managed by this viewer.*/
	public static boolean isSupportedType(String mimeType) {
		// SUPPORTED_TYPES lists the drawable and embedded types together, and only this list is
		// checked here. A new type must be added to it for this method to accept it.
		return indexOf(SUPPORTED_TYPES, mimeType) != -1;
	}

	/**Returns <b>true</b> if specified MIME type is either an image or a DWF document.*/
	public static boolean isDrawableType(String mimeType) {
		return indexOf(DRAWABLE_TYPES, mimeType) != -1;
	}

	/**Returns <b>true</b> if the specified MIME type can be embedded inside a browser component.*/
	public static boolean isEmbeddedType(String mimeType) {
		return indexOf(EMBEDDED_TYPES, mimeType) != -1;
	}

	/**Returns <b>true</b> if the specified MIME type is a DWF drawing document.*/
	public static boolean isDwfType(String mimeType) {
		return indexOf(DWF_TYPES, mimeType) != -1;
	}

	/**Returns <b>true</b> if the specified MIME type is the MIME type of certain image types.*/
	public static boolean isImageType(String mimeType) {
		return indexOf(IMAGE_TYPES, mimeType) != -1;
	}

	/**Returns the file extension for DWF files.*/
	public static String getDwfExtension(String mimeType) {
		int index;
		// DWF_EXTENSIONS parallels DWF_TYPES by index, so the two arrays must stay in the same
		// order and length. Unknown types yield an empty string.
		if ((index = indexOf(DWF_TYPES, mimeType)) != -1) return DWF_EXTENSIONS[index];
		return "";
	}

	/**Returns the file extension of an image type.*/
	public static String getImageExtension(String mimeType) {
		int index;
		// IMAGE_EXTENSIONS parallels IMAGE_TYPES by index. For example, "image/x-png" gives ".png"
		// and "image/jpeg" gives ".jpg". Unknown types yield an empty string.
		if ((index = indexOf(IMAGE_TYPES, mimeType)) != -1) return IMAGE_EXTENSIONS[index];
		return "";
	}

	/**Searches for a MIME type in the specified mime type array.*/
	private static int indexOf(String[] mimeTypeArray, String mimeType) {
		// A null or empty type throws rather than returning -1, so every public method here throws
		// on it.
		if (mimeType == null || mimeType.length() == 0) throw new IllegalArgumentException("Invalid MIME type.");
		for (int i = 0; i < mimeTypeArray.length; i++) {
			// Matching ignores case, so "IMAGE/GIF" matches, and the first matching index is
			// returned.
			if (mimeTypeArray[i].equalsIgnoreCase(mimeType)) return i;
		}
		return -1;
	}
}
