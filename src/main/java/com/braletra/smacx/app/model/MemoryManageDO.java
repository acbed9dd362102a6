/*
 * Mutable record with public fields for one book's id, size, title, URL and status flag.
 */
package com.braletra.smacx.app.model;

public class MemoryManageDO {

	public String bookId;
	public long bookSize;
	public String bookTitle;
	public String bookURL;
	public boolean status;

	public MemoryManageDO() {

	}
}
