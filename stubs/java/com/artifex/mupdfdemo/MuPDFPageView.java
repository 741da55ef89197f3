/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Point;

/** A page of the open document. */
public class MuPDFPageView extends PageView
{
	public MuPDFPageView(Context context, MuPDFCore core, Point parentSize)
	{
		super(context, core, parentSize);
	}
}
