/*
 * Serializable base for browsable entries, local or on a media server, holding a name, a media
 * type, a size and a link to the containing entry; subclasses fill these through the protected
 * constructor or the setters.
 */
package com.selnelor.dlna.file;

import java.io.Serializable;

public abstract class AbstractFile implements Serializable
{
	/**
	 * Leaves every field at its default: null name, parent and type, and size zero.
	 */
	protected AbstractFile()
	{}
	
	protected AbstractFile(String name, FileType fileType)
	{
		this.name = name;
		this.fileType = fileType;
	}
	
	public long getFileSize()
	{
		return fileSize;
	}

	public FileType getFileType()
	{
		return fileType;
	}

	public String getName()
	{
		return name;
	}

	public AbstractFile getParentFile()
	{
		return parent;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public void setFileType(FileType fileType)
	{
		this.fileType = fileType;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setParent(AbstractFile parent)
	{
		this.parent = parent;
	}

	protected String name;
	/**
	 * Neither constructor sets this, so it stays null until setParent is called.
	 */
	protected AbstractFile parent;
	protected FileType fileType;
	protected long fileSize;
}
