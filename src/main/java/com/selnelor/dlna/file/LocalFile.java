/*
 * File on local disk wrapped as an AbstractFile whose name is its absolute path. listFiles scans
 * the directory three times, once per extension filter, and returns matching image files, then
 * audio files, then video files, each tagged with its type; subdirectories and other files are
 * skipped. The inner filters share getExtension and compare lowercase extensions against fixed
 * comma-separated lists.
 */
package com.selnelor.dlna.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalFile extends AbstractFile
{
	/**
	 * 构造前请确保file的类型已明确。
	 * @param filePath 文件的绝对路径
	 * @param fileType 文件类型(<code>AUDIO,VIDEO,IMAGE,DIRECTORY</code>)
	 */
	public LocalFile(String filePath, FileType fileType) 
	{
		super(filePath,fileType);
		// The File object is built once from the path; every listing reads the directory again.
		this.file = new File(filePath);
	}

	public LocalFile[] listFiles()
	{
		List<LocalFile> resultList = new ArrayList<LocalFile>();
		
		// File.listFiles returns null when this path is not a readable directory, so each pass is
		// guarded.
		File[] imageFiles = file.listFiles(new ImageFileFilter());
		if (imageFiles != null)
		{
			for(File f: imageFiles)
			{
				resultList.add(new LocalFile(f.getAbsolutePath(),FileType.IMAGE));
			}
		}
		
		File[] audioFiles = file.listFiles(new AudioFileFilter());
		if (audioFiles != null)
		{
			for(File f: audioFiles)
			{
				resultList.add(new LocalFile(f.getAbsolutePath(),FileType.AUDIO));
			}
		}
		
		File[] videoFiles = file.listFiles(new VideoFileFilter());
		if (videoFiles != null)
		{
			for(File f: videoFiles)
			{
				resultList.add(new LocalFile(f.getAbsolutePath(),FileType.VIDEO));
			}
		}
		// An empty directory or a plain file yields an empty array, never null.
		return resultList.toArray(new LocalFile[0]);
	}

	/**
	 * Runs the same three passes, then keeps only the entries the caller's filter accepts, keeping
	 * image, audio, video order.
	 */
	public LocalFile[] listFiles(FileFilter fileFilter)
	{
		List<LocalFile> resultList = new ArrayList<LocalFile>();
		List<LocalFile> fileList = new ArrayList<LocalFile>();
		
		File[] imageFiles = file.listFiles(new ImageFileFilter());
		if (imageFiles != null)
		{
			for(File f: imageFiles)
			{
				resultList.add(new LocalFile(f.getAbsolutePath(),FileType.IMAGE));
			}
		}
		File[] audioFiles = file.listFiles(new AudioFileFilter());
		if (audioFiles != null)
		{
			for(File f: audioFiles)
			{
				resultList.add(new LocalFile(f.getAbsolutePath(),FileType.AUDIO));
			}
		}
		
		File[] videoFiles = file.listFiles(new VideoFileFilter());
		if (videoFiles != null)
		{
		    for(File f: videoFiles)
		    {
			    resultList.add(new LocalFile(f.getAbsolutePath(),FileType.VIDEO));
		    }
			
		}
		for (LocalFile sf: resultList)
		{
			if (fileFilter.accept(sf))
			{
				fileList.add(sf);
			}
		}
		return fileList.toArray(new LocalFile[0]);
	}
	
	/**
	 * Returns the text after the last dot; a name with no dot, or one ending in a dot, comes back
	 * whole. For example, "a.JPG" gives "JPG" and "README" gives "README".
	 */
	private String getExtension(File file)
	{
		String resultStr = null;
		resultStr = file.getName();
		if (resultStr != null && resultStr.length() >0)
		{
		  int index = resultStr.lastIndexOf('.');
		  if (index > -1 && index < resultStr.length() - 1)
		  {
		      resultStr = resultStr.substring(index + 1);
		  }
		}
		return resultStr;
			
	}
	public File getFile()
	{
		return file;
	}
	/**
	 * An inner, non-static class, because accept calls the outer instance's getExtension.
	 */
	class ImageFileFilter implements java.io.FileFilter
	{
		private static final String imageExtension ="jpg,jpeg,png,gif";
		public boolean accept(File pathname)
		{
			// Lowercasing makes the match case-insensitive, so photo.PNG counts as an image.
			if (pathname.isFile() && Arrays.asList(imageExtension.split(",")).contains(getExtension(pathname).toLowerCase()))
			{
				return true;
			}else
			{
				return false;
			}
		}
	}
	
	class AudioFileFilter implements java.io.FileFilter
	{
		private static final String audioExtension ="mp3,wma";
		public boolean accept(File pathname)
		{
			if (pathname.isFile() && Arrays.asList(audioExtension.split(",")).contains(getExtension(pathname).toLowerCase()))
			{
				return true;
			}else 
			{
				return false;
			}
			
		}
	}
	
	class VideoFileFilter implements java.io.FileFilter
	{
		/**
		 * Example: clip.tar.mp4 matches as mp4, since only the text after the last dot counts.
		 */
		private static final String videoExtension ="avi,mp4,rmvb,dat,wmv";
		public boolean accept(File pathname)
		{
			if (pathname.isFile() && Arrays.asList(videoExtension.split(",")).contains(getExtension(pathname).toLowerCase()))
			{
				return true;
			}else
			{
				return false;
			}
		}
	}
	
	protected File file;
}
