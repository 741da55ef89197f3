/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

/** A page holding the text searched for, and the line it was found on. */
public class SearchData
{
	public final int	pageNumber;
	public final String	line;

	public SearchData(int pageNumber, String line)
	{
		this.pageNumber = pageNumber;
		this.line = line;
	}
}
