/*
 * Media kinds assigned to entries; LocalFile listings produce only IMAGE, AUDIO and VIDEO.
 */
package com.selnelor.dlna.file;

public enum FileType
{
	IMAGE, AUDIO, VIDEO, DIRECTORY,UNKNOW;
}
