package com.bellano.reviewer.redline;

import com.bellano.reviewer.JDocumentViewer;
import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.RedlineTreeHolder;

/**
 * State shared by the redline operations: the project catalog they work on and the redline
 * catalog loaded from its Redline.xml (null until loaded or when the project has none yet).
 */
abstract class RedLineBase {
	protected ProjectCatalog projectCatalog;

	protected RedlineTreeHolder redlineHolder;

	/**
	 * How long, in ms, an operation waits for the client.lock another client holds.
	 */
	protected static long lockTimeout = 120000;

	protected RedLineBase(ProjectCatalog projectCatalog) {
		this.projectCatalog = projectCatalog;
	}

	/**
	 * Ends the operation with the localized message of the given key.
	 */
	protected void reportError(String key) throws RedLineException {
		throw new RedLineException(JDocumentViewer.getResources().getString(key));
	}

	/**
	 * Ends the operation with the localized message of the given key followed by the detail.
	 */
	protected void reportError(String key, String detail) throws RedLineException {
		throw new RedLineException(JDocumentViewer.getResources().getString(key) + ": " + detail);
	}
}
