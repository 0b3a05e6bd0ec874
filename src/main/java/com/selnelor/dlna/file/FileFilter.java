/*
 * Predicate used by the listFiles overloads to keep only the entries it accepts.
 */
package com.selnelor.dlna.file;

public interface FileFilter
{
	public boolean accept(AbstractFile file);
	
}
