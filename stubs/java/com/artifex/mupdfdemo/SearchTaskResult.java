/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

/** The page where the text being searched was found; the current one is kept for the viewer. */
public class SearchTaskResult
{
	private static SearchTaskResult	current;

	public final int				pageNumber;

	SearchTaskResult(int pageNumber)
	{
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
