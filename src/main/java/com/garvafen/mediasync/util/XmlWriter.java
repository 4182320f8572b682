/*
 * Builds XML text in a StringBuffer. Callers append in order: startDatabase, then for each table
 * startTable, rows of startRow, writeField and endRow, and endTable, then endDatabase before
 * getXml. String fields are wrapped in CDATA; names and other values are appended as given.
 */
package com.garvafen.mediasync.util;

public final class XmlWriter {
	private StringBuffer buffer = new StringBuffer();
	
	final void startDatabase(String name)
	{
		buffer.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<database name='" + name +"'>");
	}

	
	public final String getXml()
	{
		return buffer.toString();
	}
	
	final void endDatabase()
	{
		buffer.append( "</database>");
	}
	
	final void startTable(String name)
	{
		buffer.append("<table name='" + name +"'>");
	}
	
	final void endTable()
	{
		buffer.append("</table>");
	}
	
	final void startRow()
	{
		buffer.append("<row>");
	}
	
	final void endRow()
	{
		buffer.append("</row>");
	}

	
	final void writeField(String inputName, String inputValue, String inputType)
	{
		// A null column is written as an empty element.
		inputValue = inputValue == null ? "" : inputValue.trim();
		// A string value that trims to empty takes the plain branch as an empty element; for
		// example, a title of two spaces gives an empty title element.
		if("string".equals(inputType) && inputValue != null && !inputValue.equals("") && !inputValue.equals("\n\t\t\t"))
		{
			buffer.append( "<" + inputName + "><![CDATA[" + inputValue + "]]></" + inputName +">" );
		} 
		else
		{
			buffer.append("<" + inputName +">" + inputValue+ "</" + inputName +">");
		}
	}
	
	final void newLine()
	{
		buffer.append("\n");
	}
}

// End of XmlWriter.java
