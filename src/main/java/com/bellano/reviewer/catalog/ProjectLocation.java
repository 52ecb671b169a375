/*
 * Holds where a project lives: either a local path, or an FTP host, account and path with a port.
 * The constructor that runs fixes the kind for good. setHost and setAccount throw
 * IllegalStateException on a local location, so a local location keeps host and account null.
 * setHost, setAccount and setPath also throw IllegalArgumentException on null.
 */
package com.bellano.reviewer.catalog;

/**
 * A location is either local (path only) or FTP (host, account, path). The kind is fixed at
 * construction.
 */
public class ProjectLocation {
	protected boolean ftp;
	/**
	 * Defaults to 21. setPort does not check the range.
	 */
	protected int port = 21;
	protected String host;
	protected String account;
	protected String path;
	
	public ProjectLocation(String path)
	{
		ftp = false;
		setPath(path);
	}
	
	public ProjectLocation(String host, String account, String path)
	{
		// ftp must be set before setHost and setAccount run, because both check it and would
		// otherwise throw IllegalStateException.
		ftp = true;
		setHost(host);
		setAccount(account);
		setPath(path);
	}
	
	public boolean isLocal()
	{
		return !ftp;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) throws IllegalStateException {
		if (!ftp)
			throw new IllegalStateException("Not a FTP location.");
		if (host == null)
			throw new IllegalArgumentException("host == null");
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) throws IllegalStateException{
		if (!ftp)
			throw new IllegalStateException("Not a FTP location.");
		if (account == null)
			throw new IllegalArgumentException("account == null");
		this.account = account;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		if (path == null)
			throw new IllegalArgumentException("path == null");
		this.path = path;
	}
}
