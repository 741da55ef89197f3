/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

/** Where the text being searched was found; the current one is kept for the page views. */
public class SearchTaskResult
{
	private static SearchTaskResult	current;

	public final String				txt;
	public final int				pageNumber;

	SearchTaskResult(String txt, int pageNumber)
	{
		this.txt = txt;
		this.pageNumber = pageNumber;
	}

	public static SearchTaskResult get()
	{
		return current;
	}

	public static void set(SearchTaskResult result)
	{
		current = result;
	}
}
