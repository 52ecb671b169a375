package com.bellano.reviewer.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores preferences for specific urls
 * 
 * @see				com.bellano.reviewer.util.TempDirectory
 * 
 */
public class PreferenceStore {
	
	/**
	 * Temp directory
	 */
	protected File			directory;
	
	
	/**
	 * Preference lock
	 */
	protected RandomAccessFile lockFile;
	
	
	/**
	 * Preference sets by url
	 */
	protected Hashtable		entries;
	
	
	/**
	 * Default constructor
	 */
	public PreferenceStore() {
		directory = TempDirectory.getTempDirectory();
		entries = new Hashtable();
	}
	
	
	/**
	 * Returns the requested preference
	 * 
	 * @param url		The url for which the preference is stored
	 * @param key		The key
	 * @return			The preference
	 * @throws IllegalArgumentException
	 * 					If the url == null
	 */
	public String getPreference(URL url, String key) 
		throws IllegalArgumentException {
		if(url == null)
			throw new IllegalArgumentException("url == null");
		// Returns null both for an unknown url and for an unknown key.
		if(entries.containsKey(url))
			return ((PreferenceSet)entries.get(url)).get(key);
		return null;
	}
	
	
	/**
	 * Sets the requested preference
	 * 
	 * @param url		The url for which the preference is stored
	 * @param key		The key
	 * @param value		The value
	 * @throws IllegalArgumentException
	 * 					If the url == null
	 */
	public void setPreference(URL url, String key, String value) 
		throws IllegalArgumentException {
		if(url == null)
			throw new IllegalArgumentException("url == null");
		if(entries.containsKey(url))
			((PreferenceSet)entries.get(url)).put(key, value);
		else {
			PreferenceSet preference = new PreferenceSet();
			preference.setUrl(url);
			preference.put(key, value);
			entries.put(url, preference);
		}
	}
	
	
	/**
	 * Locks the preferences
	 */
	public void lock() {
		// Retries every 250 ms until the lock file can be opened, blocking the caller meanwhile.
		// Interrupts are swallowed and the retrying continues. The file lock then waits while
		// another process holds it; closing the file in unlock releases it.
		while(lockFile == null) {
			try {
				lockFile = new RandomAccessFile(new File(directory, 
					".preferenceslock"), "rw");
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
	 * Unlocks the preferences
	 */
	public void unlock() {
		// Writes the whole table before the lock is released, replacing the previous file
		// contents.
		save();
		try {
			lockFile.close();
		} catch(IOException e) {
			// Intentionally blank
		}
	}
	
	
	/**
	 * Loads the preferences from disk
	 */
	protected void load() {
		DataInputStream is = null;
		try {
			is = new DataInputStream(new BufferedInputStream(
				new FileInputStream(new File(directory, ".preferences"))));
			// Sets are read until a read throws, usually EOFException at the end of the file. A
			// missing file leaves entries unchanged, and a truncated last set is dropped while
			// earlier sets are kept.
			while(true) {
				PreferenceSet preference = new PreferenceSet();
				preference.read(is);
				// Sets without a url are skipped. Sets read from the file replace in-memory sets
				// with an equal url.
				if(preference.getUrl() != null)
					entries.put(preference.getUrl(), preference);
			}
		} catch(IOException e) {
			// Intentionally blank
		} finally {
			try {
				if(is != null)
					is.close();
			} catch(IOException e) {
				// Intentionally blank
			}
		}
	}
	
	/**
	 * Saves the preferences to disk
	 */
	protected void save() {
		try {
			DataOutputStream os = new DataOutputStream(new BufferedOutputStream(
				new FileOutputStream(new File(directory, ".preferences"))));
			// Each set is written as a UTF url, an int count, then count UTF key and value pairs.
			// read must consume exactly this layout.
			for(Enumeration e = entries.elements(); e.hasMoreElements();)
				((PreferenceSet)e.nextElement()).write(os);
			os.flush();
			os.close();
		} catch(IOException e) {
			// Intentionally blank
		}
	}
	
	
	/**
	 * Stores preferences for a url
	 */
	protected static class PreferenceSet {
		
		/**
		 * The url
		 */
		protected URL url;
		
		
		/**
		 * The preferences
		 */
		protected Hashtable values;
		
		
		/**
		 * Default constructor
		 */
		public PreferenceSet() {
			values = new Hashtable();
		}
		
		
		/**
		 * Returns the url set
		 * 
		 * @return			The url
		 */
		public URL getUrl() {
			return url;
		}
		
		
		/**
		 * Sets the url
		 * 
		 * @param url		The url
		 * @throws IllegalArgumentException
		 * 					If the url == null
		 */
		public void setUrl(URL url) throws IllegalArgumentException {
			if(url == null)
				throw new IllegalArgumentException("url == null");
			this.url = url;
		}
		
		
		/**
		 * Returns the requested value
		 * 
		 * @param key		The key
		 * @return			The preference
		 * @throws IllegalArgumentException
		 * 					If the key == null
		 */
		public String get(String key) throws IllegalArgumentException {
			if(key == null)
				throw new IllegalArgumentException("key == null");
			return (String)values.get(key);
		}
		
		
		/**
		 * Sets the requested preference
		 * 
		 * @param key		The key
		 * @param value		The value
		 * @throws IllegalArgumentException
		 * 					If the key == null
		 */
		public void put(String key, String value)
			throws IllegalArgumentException {
			if(key == null)
				throw new IllegalArgumentException("key == null");
			// Null values are rejected because write casts each value to String and passes it to
			// writeUTF, which cannot write null.
			if(value == null)
				throw new IllegalArgumentException("value == null");
			values.put(key, value);
		}
		
		
		/**
		 * Reads the set from the specified source
		 * 
		 * @param is		The source
		 * @throws IOException
		 * 					If an I/O error occurred
		 */
		public void read(DataInput is) throws IOException {
			try {
				// A malformed url leaves url null, but the values are still read so that the next
				// set starts at the right position in the stream.
				url = new URL(is.readUTF());
			} catch(MalformedURLException e) {
				// Intentionally blank
			}
			int count = is.readInt();
			for(int i = 0; i < count; i++)
				values.put(is.readUTF(), is.readUTF());
		}
		
		
		/**
		 * Writes the set to the specified output
		 * 
		 * @param os		The output
		 * @throws IOException
		 * 					If an I/O error occurred
		 */
		public void write(DataOutput os) throws IOException {
			os.writeUTF(url.toExternalForm());
			os.writeInt(values.size());
			for(Enumeration e = values.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				os.writeUTF((String)key);
				os.writeUTF((String)values.get(key));
			}
		}
		
	}
	
}
