package com.bellano.reviewer.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Stores catalogs that are already downloaded
 * 
 * @see				com.bellano.reviewer.util.TempDirectory
 * 
 */
public class CatalogCache {
	
	/**
	 * Temp directory
	 */
	protected File directory;
	
	
	/**
	 * Cache lock
	 */
	protected RandomAccessFile lockFile;
	
	
	/**
	 * Cache entries
	 */
	protected ArrayList entries;
	
	
	/**
	 * Default constructor
	 */
	public CatalogCache() {
		directory = TempDirectory.getTempDirectory();
		entries = new ArrayList();
	}
	
	
	/**
	 * Adds an entry to the cache
	 * 
	 * @param catalogUrl
	 *                  The catalog data file URL the entry should refer to
	 * @param digest	The message digest of the entry
	 * @param itemId	Id of the cached item
	 * @param cacheFile	The file to store in cache
	 * @param expiration
	 *                  The moment from which on the entry is no longer valid
	 */
	public void addEntry(URL catalogUrl, String digest, String itemId,
		File cacheFile, Date expiration) {
		// Throws IllegalArgumentException for a null argument or an empty digest or id, and
		// nothing is added in that case.
		entries.add(new CacheEntry(catalogUrl, digest, itemId, cacheFile,
			expiration));
	}
	
	
	/**
	 * Returns an <code>Iterator</code>over <code>CacheEntry</code>items
	 * that refer to the specified catalog
	 * 
	 * @param catalogUrl
	 *                  The catalog url whose entries to get
	 * @return			The entries matching the criteria
	 * @throws IllegalArgumentException
	 *                  If the value of the
	 *                  <code>catalogUrl</code>argument is <code>null</code>
	 */
	public Iterator getEntries(URL catalogUrl) 
		throws IllegalArgumentException {
		if(catalogUrl == null)
			throw new IllegalArgumentException("Invalid catalog URL.");
		// Returns an iterator over a copy, so removing through it does not change the cache. Use
		// removeEntries for that.
		ArrayList filtered = new ArrayList();
		for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
			CacheEntry e = (CacheEntry)iterator.next();
			// Entries never hold a null url, which the constructor ensures. URL.equals compares
			// resolved hosts and may need a name lookup.
			if(e.getCatalogUrl().equals(catalogUrl))
				filtered.add(e);
		}
		return filtered.iterator();
	}
	
	
	/**
	 * Removes entries that refer to the specified catalog
	 * 
	 * @param catalogUrl
	 *                  The catalog url whose entries to remove
	 * @throws IllegalArgumentException
	 *                  If the value of the
	 *                  <code>catalogUrl</code>argument is <code>null</code>
	 */
	public void removeEntries(URL catalogUrl) 
		throws IllegalArgumentException {
		if(catalogUrl == null)
			throw new IllegalArgumentException("Invalid catalog URL.");
		// Iterator.remove is used so the list can be modified during the loop without a
		// ConcurrentModificationException.
		for(Iterator iterator = entries.iterator(); iterator.hasNext();)
			if(catalogUrl.equals(((CacheEntry)iterator.next()).getCatalogUrl()))
				iterator.remove();
	}
	
	
	/**
	 * Locks the cache
	 */
	public void lock() {
		// Retries every 250 ms until the lock file opens, and ignores interrupts. The file lock
		// then waits while another process holds it; closing the file in unlock releases it.
		while(lockFile == null) {
			try {
				lockFile = new RandomAccessFile(new File(directory, 
					".cachelock"), "rw");
				lockFile.getChannel().lock();
			} catch(IOException e) {
				try {
					Thread.sleep(250);
				} catch(InterruptedException e1) {
					// Intentionally blank
				}
			}
		}
		load();
	}
	
	
	/**
	 * Unlocks the cache
	 */
	public void unlock() {
		// Writes the cache before the lock is released, overwriting the previous file.
		save();
		try {
			lockFile.close();
		} catch(IOException e) {
			// Intentionally blank
		}
	}
	
	
	/**
	 * Initializes the cache from disk and drops expired entries
	 */
	protected void load() {
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new BufferedInputStream(
				new FileInputStream(new File(directory, ".redlinecache"))));
			// On success, the whole list is replaced by the one read from disk, so entries added
			// before lock are discarded. Any failure, such as a missing file, corrupt data or a
			// changed class, empties the cache.
			entries = (ArrayList)is.readObject();
		} catch(Exception e) {
			entries.clear();
		} finally {
			try {
				if(is != null)
					is.close();
			} catch(IOException e) {
				// Intentionally blank
			}
		}
		// Expired entries are dropped on every load and their files deleted. A failed delete is
		// ignored, and the entry is removed anyway.
		for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
			CacheEntry e = (CacheEntry)iterator.next();
			if(e.isExpired()) {
				e.getFile().delete();
				iterator.remove();
			}
		}
	}
	
	
	/**
	 * Saves the cache to disk
	 */
	protected void save() {
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(new BufferedOutputStream(
				new FileOutputStream(new File(directory, ".redlinecache"))));
			// Serializes the whole list. CacheEntry declares no serialVersionUID, so changing its
			// fields makes older files fail to load, and load then starts with an empty cache.
			os.writeObject(entries);
			os.flush();
		} catch(IOException e) {
			// Intentionally blank
		} finally {
			try {
				if(os != null)
					os.close();
			} catch(IOException e) {
				// Intentionally blank
			}
		}
	}
	
	
	/**
	 * Represents a catalog cache item
	 */
	public static class CacheEntry implements Serializable {
		
		/**
		 * The catalog data file URL the entry was downloaded from
		 */
		private URL catalogUrl;
		
		
		/**
		 * The message digest of the cached item
		 */
		private String digest;
		
		
		/**
		 * The cached file
		 */
		private File cacheFile;
		
		
		/**
		 * The id of the item to cache
		 */
		private String itemId;
		
		
		/**
		 * The moment from which on the item is no longer valid
		 */
		private Date expiration;
		
		
		/**
		 * Default constructor
		 * 
		 * @param catalogUrl
		 *                  The url the item was downloaded from
		 * @param digest	Message digest of the cached item
		 * @param itemId	Id of the cached item
		 * @param cacheFile	The file to cache
		 * @param expiration
		 *                  Moment from which on the item is no longer valid
		 * @throws IllegalArgumentException
		 *                  If the
		 *                  <code>catalogUrl</code>is <code>null</code>
		 * @throws IllegalArgumentException
		 *                  If the
		 *                  <code>digest</code>length is <code>0</code>
		 * @throws IllegalArgumentException
		 *                  If the
		 *                  <code>itemId</code>length is <code>0</code>
		 * @throws IllegalArgumentException
		 *                  If the
		 *                  <code>cacheFile</code>is <code>null</code>
		 * @throws IllegalArgumentException
		 *                  If the
		 *                  <code>expiration</code>is <code>null</code>
		 */
		CacheEntry(URL catalogUrl, String digest, String itemId,
			File cacheFile, Date expiration) {
			if(catalogUrl == null)
				throw new IllegalArgumentException("Invalid catalog URL.");
			// Empty strings are rejected along with null, for both the digest and the item id.
			if(digest == null || digest.length() == 0)
				throw new IllegalArgumentException(
						"Invalid catalog message digest.");
			if(itemId == null || itemId.length() == 0)
				throw new IllegalArgumentException("Invalid item id.");
			if(cacheFile == null)
				throw new IllegalArgumentException("Invalid cache file.");
			if(expiration == null)
				throw new IllegalArgumentException(
						"Invalid expiration date.");
			this.catalogUrl = catalogUrl;
			this.digest = digest;
			this.itemId = itemId;
			this.cacheFile = cacheFile;
			this.expiration = expiration;
		}
		
		
		/**
		 * Returns the catalog url this item was cached from
		 * 
		 * @return			Url of the downloaded catalog
		 */
		public URL getCatalogUrl() {
			return catalogUrl;
		}
		
		
		/**
		 * Returns the item's message digest, the id of the catalog it was cached from
		 * 
		 * @return			The message digest
		 */
		public String getCatalogId() {
			return digest;
		}
		
		
		/**
		 * Returns the cached item's id
		 * 
		 * @return			The id
		 */
		public String getItemId() {
			return itemId;
		}
		
		
		/**
		 * Returns the cache file this item was cached to
		 * 
		 * @return			Local cache file
		 */
		public File getFile() {
			return cacheFile;
		}
		
		
		/**
		 * Returns if this instance is expired or not. An entry expires once
		 * its expiration date has passed
		 * 
		 * @return			Whether this entry is expired
		 */
		public boolean isExpired() {
			// An entry is expired only strictly after its expiration moment. If the expiration
			// equals the current millisecond, it is not yet expired.
			return expiration.before(new Date());
		}
		
	}
	
}
