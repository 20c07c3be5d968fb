/*
 * Names the file table and its five columns, with index constants that match the order
 * getColumArray returns them in, so a cursor queried with that array can be read by index.
 */
package com.velverel.music.util;

public class FileColumn {
	public static final int ID_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	public static final int PATH_COLUMN = 2;
	public static final int TYPE_COLUMN = 3;
	public static final int SORT_COLUMN = 4;
	

	public static final String TABLE = "File_Table";
	public static final String ID = "fileId";
	public static final String NAME = "fileName";
	public static final String PATH = "path";
	public static final String TYPE = "type";
	public static final String SORT = "sortPId";

	
	public static String[] getColumArray(){
		String COLUMN[] = { ID,NAME,PATH,TYPE,SORT };
		return COLUMN;
	}
	

}
