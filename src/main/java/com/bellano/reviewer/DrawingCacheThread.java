/*
 * Replaces a catalog item's file-backed owner with a newly exported temporary drawing file, on a
 * low-priority daemon thread. The old owner is dropped, and its file deleted, before the export
 * starts. So if the export returns false or throws, the item is left with no owner and the
 * exception is only logged.
 */
package com.bellano.reviewer;

import com.bellano.redline.DwfExporter;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.FileCatalogSource;
import com.bellano.util.ErrorLogger;

import java.io.File;

class DrawingCacheThread extends Thread {
    private CatalogElement item;
    private DwfExporter exporter;

    public DrawingCacheThread(CatalogElement item, DwfExporter exporter)
    {
        super("DrawingDocumentCacherThread");
        this.item = item;
        this.exporter = exporter;
        // As a daemon thread, an unfinished export does not keep the JVM running at exit.
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
    }

    public void run()
    {
        try {
            if(item.getOwner() != null) {
                if(item.getOwner() instanceof FileCatalogSource) {
                    ((FileCatalogSource)item.getOwner()).getFile().delete();
                }
                item.setOwner(null);
            }

            // Each run makes a new uniquely named file in the default temporary directory, so
            // repeated caching never overwrites an earlier export.
            File outputFile = File.createTempFile("Redline",".dwf");
            if(exporter.export(outputFile.getAbsolutePath(),1,true))
                item.setOwner(new FileCatalogSource(outputFile));
        }catch(Exception e) {
            ErrorLogger.log(e);
        }
    }
}
