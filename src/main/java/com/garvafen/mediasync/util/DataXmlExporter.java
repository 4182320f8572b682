/*
 * Dumps the database to an XML file on external storage. exportDatabase walks sqlite_master, skips
 * names on its exclusion list, and calls exportTable for each remaining name. exportTable appends
 * one row element per record to a shared XmlWriter. Only the title, desc, icon, url, status,
 * parent_id and category_id columns are written; other columns are dropped. writeFile writes the
 * finished string to a data folder under the external storage root and returns its absolute path.
 * Any failure is rethrown as SystemException.
 */
package com.garvafen.mediasync.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class DataXmlExporter { 
	
	private static String tag = "DataXmlExporter";
	private SQLiteDatabase database;

	public DataXmlExporter(SQLiteDatabase database)
	{
		this.database = database;
	}

	public final String exportDatabase(String databaseName, String exportFileNamePrefix)
	{
		AppLog.verbose(tag, "exporting database - " + databaseName + " exportFileNamePrefix=" + exportFileNamePrefix);
		Cursor tableNameCursor = null;
		String exportFileName = null;
		try
		{	
			XmlWriter xmlWriter = new XmlWriter();
			xmlWriter.startDatabase(databaseName);

			// sqlite_master holds one entry per table, index, view and trigger; the name filter
			// below decides which entries exportTable queries.
			String query = "select * from sqlite_master";
			tableNameCursor = database.rawQuery(query, new String[]{});
			AppLog.verbose(tag, query + ", cur size " + tableNameCursor.getCount());
			if (tableNameCursor.moveToFirst())
			{
				do 
				{
					String tableName = tableNameCursor.getString(tableNameCursor.getColumnIndex("name"));
					AppLog.verbose(tag, "table name " + tableName);
					// Names are matched exactly except the uidx prefix, so any name beginning with
					// uidx is skipped.
					if (!tableName.equals("android_metadata") &&
							!tableName.equals("sqlite_sequence") &&
							!tableName.equals("articles") &&
							!tableName.startsWith("uidx")) 
					{
						exportTable(tableName, xmlWriter);
					}

				} 
				while (tableNameCursor.moveToNext());
			}

			xmlWriter.endDatabase();

			String xmlBuffer = xmlWriter.getXml();
			AppLog.verbose(tag, xmlBuffer);
			// Only the suffix is added here; writeFile replaces this bare name with the absolute
			// path of the written file.
			exportFileName = exportFileNamePrefix + ".xml";

			exportFileName = writeFile(xmlBuffer, exportFileName);
		}
	    catch(Exception e){
	        e.printStackTrace();
			throw new SystemException(e);
	    }
		finally {
			if(tableNameCursor != null)
			{
				tableNameCursor.close();
			}
		}
		return exportFileName;
	}
	
	/**
	 * Appends a table element holding one row element per record, with a newline after the table
	 * start and after each row start. A table with no records yields an empty table element.
	 */
	private void exportTable(String tableName, XmlWriter xmlWriter)
	{
		AppLog.verbose(tag, "exporting table - " + tableName);

		xmlWriter.startTable(tableName);
		xmlWriter.newLine();
		
		String query = "select * from " + tableName;
		
		Cursor cursor = database.rawQuery(query, new String[]{});
		if (cursor.moveToFirst())
		{
			int columnCount = cursor.getColumnCount();
			do 
			{
				xmlWriter.startRow();
				xmlWriter.newLine();
				for(int a = 0;(a<columnCount); a++)
				{
					String fieldName = cursor.getColumnName(a);
					String fieldValue = cursor.getString(a);
					// Columns are picked by name alone, whatever table they come from; a table
					// with none of these columns still gets one empty row element per record.
					if("title".equals(fieldName) || "desc".equals(fieldName) ||
							"icon".equals(fieldName) || "url".equals(fieldName))
					{
						xmlWriter.writeField(fieldName, fieldValue, "string");
					}
					else if ("status".equals(fieldName) || "parent_id".equals(fieldName)
							 || "category_id".equals(fieldName))
					{
						xmlWriter.writeField(fieldName, fieldValue, "int");
					}
				}
				xmlWriter.endRow();
			} 
			while (cursor.moveToNext());
		}
		
		cursor.close();
		xmlWriter.endTable();
		AppLog.verbose(tag, "close table");
	}

	private static String writeFile(String xmlBuffer, String exportFileName) throws IOException
	{		
		// Example: prefix feeds gives the file feeds.xml in a data folder directly under the
		// external storage root.
		File dataDirectory = new File(Environment.getExternalStorageDirectory(), "data");
	
	    // Try to create directory
	    if (!dataDirectory.exists()) {
	        dataDirectory.mkdirs();
	    }
		
		File exportFile = new File(dataDirectory, exportFileName);
	    // createNewFile leaves an existing file in place, and the FileOutputStream below truncates
	    // it, so an earlier export with the same name is overwritten.
	    exportFile.createNewFile();
	    // getBytes uses the platform default charset, which on Android is UTF-8, the encoding the
	    // XML header declares.
	    ByteBuffer bb = ByteBuffer.wrap(xmlBuffer.getBytes());
	    FileOutputStream fos = new FileOutputStream(exportFile);
        final FileChannel fc = fos.getChannel();
        try {
            fc.write(bb);
        } finally {
        	if(fc != null) {
        		fc.close();
        	}
        }
        exportFileName = exportFile.getAbsolutePath();
		AppLog.verbose(tag, "exporting database complete exportFileName:"+ exportFileName);

        return exportFileName;
	}
	
}

// End of DataXmlExporter.java
