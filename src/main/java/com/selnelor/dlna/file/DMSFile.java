/*
 * Entry on a media server, browsed page by page through the shared native manager. getTopFiles
 * queries object id "0" of a device; listFiles queries this entry's id starting at offsetOfSearch
 * for at most maxNumEachSearch items. Each call parses the result with a file handler and stamps
 * every child with the device, this parent and its absolute position. It then advances
 * offsetOfSearch by the page size, so the next call fetches the following page. maxNumEachSearch
 * is static, so one setting applies to every instance.
 */
package com.selnelor.dlna.file;

import com.selnelor.dlna.dmp.DMPManager;
import com.selnelor.dlna.dmp.DMPNative;
import com.selnelor.dlna.file.util.BaseHandler;
import com.selnelor.dlna.file.util.FileHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 应用层需要通过该接口获取DMS之中的文件list
 * 具体使用方法：
 * <ol>
 * <li>通过{@link DMSFile#getTopFiles(DMSDevice)}获取顶级目录下的子文件
 * <li>对选定的文件调用{@link #setOffsetOfSearch(short)}方法,设置Offset
 * <li>调用{@link #listFiles()}方法,会返回DMSFile对象组成的数组
 * <li>重复步骤2)3),直到所有的内容(一般是文件或文件夹)都列出
 * </ol>
 * </p>*/
public class DMSFile extends AbstractFile
{
	private static final String TAG="DMSFile";
	protected static DMPManager dmpManager = new DMPManager(DMPNative.getInstance());
	
	protected DMSDevice device; 
	/**
	 * Position of the next child to request; listFiles advances it and setOffsetOfSearch moves it
	 * anywhere.
	 */
	protected short offsetOfSearch = 0;
	/**
	 * Static and shared by all instances; stays 0 until setMaxNumEachSearch is called.
	 */
	protected static short maxNumEachSearch;
	protected String id;
	
	protected String artist;
	protected String date;
	protected String genre; //流派
	protected String album;
	protected String albumArtURI;
	protected String url;
	
	/**
	 * This entry's absolute index among its parent's children, set by whichever listing returned
	 * it.
	 */
	protected int offset;
	protected int sumNumOfSubFiles;
	protected int numOfChildren;
	
	public DMSFile[] listFiles()
	{
		String resultString = null;
		
		resultString = dmpManager.objectSearchByUUID(this.device.getUUID(), id,
													offsetOfSearch, maxNumEachSearch,
													(char)0, (char)0);

		// A null native result yields null rather than an empty array, and leaves the cursor where
		// it was.
		if (resultString == null)
		{
			return null;
		}


		BaseHandler fileHandler = new FileHandler();
		fileHandler.parse(resultString);
		Vector<AbstractFile> fileVector = fileHandler.getFiles();
		
		int i = 0;
		// Example: with offsetOfSearch at 20 and three parsed children, they get offsets 20, 21
		// and 22, and the cursor becomes 23.
		int start = this.offsetOfSearch;
		for (AbstractFile file: fileVector)
		{
			
			((DMSFile) file).setDevice(this.device);
			file.setParent(this);
			((DMSFile) file).setOffset(start + i++);
		}
		DMSFile[] fileArray = new DMSFile[fileVector.size()];
		
		System.arraycopy(fileVector.toArray(), 0, fileArray, 0, fileVector.size());
		this.offsetOfSearch += fileVector.size();
		return fileArray;
		
	}

	/**
	 * Same paging as listFiles(), but it returns only the children the filter accepts.
	 */
	public DMSFile[] listFiles(FileFilter fileFilter)
	{
		String resultString = null;
		
		resultString = dmpManager.objectSearchByUUID(this.device.getUUID(), id,
													offsetOfSearch, maxNumEachSearch,
													(char)0, (char)0);
		
		
		BaseHandler fileHandler = new FileHandler();
		fileHandler.parse(resultString);
		Vector<AbstractFile> fileVector = fileHandler.getFiles();
		if (fileVector == null)
		{
			return null;
		}
		
		List<AbstractFile> fileList = new ArrayList<AbstractFile>();
		
		int i = 0;
		int start = this.offsetOfSearch;
		for (AbstractFile file: fileVector)
		{
			
			((DMSFile) file).setDevice(this.device);
			file.setParent(this);
			((DMSFile) file).setOffset(start + i++);
			
			// Rejected children still get device, parent and offset, and still count toward the
			// cursor.
			if (fileFilter.accept(file))
			{
				fileList.add(file);
			}	
		}
		DMSFile[] fileArray = new DMSFile[fileList.size()];
		
		System.arraycopy(fileList.toArray(), 0, fileArray, 0, fileList.size());
		// Advances by the unfiltered count: with 10 parsed and 4 accepted, it returns 4 entries
		// but moves the cursor by 10, so rejected items are not fetched again.
		this.offsetOfSearch += fileVector.size();
		return fileArray;
	}
	/**
	 * Fetches the root container, id "0", passing offset 0 and count 0 to the native search;
	 * children get the device and offsets 0, 1, 2 and so on, but no parent.
	 */
	public static DMSFile[] getTopFiles(DMSDevice device)
	{
		String resultString = null;
		
		resultString = dmpManager.objectSearchByUUID(device.getUUID(), "0",
													(short)0, (short)0,
													(char)0, (char)0);
		
		if (resultString == null)
		{
			return null;
		}
		
		BaseHandler fileHandler = new FileHandler();
		fileHandler.parse(resultString);
		Vector<AbstractFile> fileVector = fileHandler.getFiles();
		if (fileVector == null)
		{
			return null;
		}
		
		DMSFile[] fileArray = new DMSFile[fileVector.size()];
		int i = 0;
		int start = 0;
		Object[] fileVectorArray = fileVector.toArray();
		// Copying into a DMSFile array first lets the loop set device and offset without casts.
		System.arraycopy(fileVectorArray, 0, fileArray, 0, fileVector.size());
		for (DMSFile file: fileArray)
		{	
			file.setDevice(device);
			file.setOffset(start + i++);
		}
		
		//无需设置offsetOfSearch,因为此方法仅仅获取了最顶层的文件
		return fileArray;
	}
	
	/**
	 * Changes the page size for every DMSFile at once, including listings already in progress.
	 */
	public static void setMaxNumEachSearch(short maxNumEachSearch)
	{
		DMSFile.maxNumEachSearch = maxNumEachSearch;
	}
	/**
	 * Private, so offsets come only from the listing methods.
	 */
	private void setOffset(int offset)
	{
		this.offset = offset;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getAlbumArtURI()
	{
		return albumArtURI;
	}

	public String getArtist()
	{
		return artist;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public DMSDevice getDevice()
	{
		return device;
	}

	public String getGenre()
	{
		return genre;
	}

	public String getId()
	{
		return id;
	}
	
	public int getNumOfChildren()
	{
		return numOfChildren;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getSumNumOfSubFiles()
	{
		return sumNumOfSubFiles;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	/**
	 * Clears only the position index; offsetOfSearch, which drives paging, is left as is.
	 */
	public void reset()
	{
		offset = 0;
	}

	public void setAlbum(String album)
	{
		this.album = album;
	}

	public void setAlbumArtURI(String albumArtURI)
	{
		this.albumArtURI = albumArtURI;
	}

	public void setArtist(String artist)
	{
		this.artist = artist;
	}

	public void setDate(String date)
	{
		this.date = date;
	}
	
	public void setDevice(DMSDevice device)
	{
		this.device = device;
	}

	public void setGenre(String genre)
	{
		this.genre = genre;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setNumOfChildren(int numOfChildren)
	{
		this.numOfChildren = numOfChildren;
	}

	/**
	 * Sets where the next listFiles call starts; for example, 0 restarts the listing from the
	 * first child.
	 */
	public void setOffsetOfSearch(short offset)
	{
		this.offsetOfSearch = offset;
	}

	public void setSumNumOfSubFiles(int sumNumOfSubFiles)
	{
		this.sumNumOfSubFiles = sumNumOfSubFiles;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
	
	
}
