/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/** One open PDF document: its pages, their sizes, their pictures and their text. */
public class MuPDFCore
{
	private PDDocument	document;
	private PDFRenderer	renderer;

	/** Opens the file; a missing file or one that is not a PDF throws. */
	public MuPDFCore(String path) throws Exception
	{
		document = PDDocument.load(new File(path));
		renderer = new PDFRenderer(document);
	}

	public synchronized int countPages()
	{
		return document == null ? 0 : document.getNumberOfPages();
	}

	/** The page's size in points. */
	public synchronized PointF getPageSize(int page)
	{
		PDRectangle box = document.getPage(page).getMediaBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/** The page drawn to fit the given size, keeping its proportions. */
	public synchronized Bitmap drawPage(int page, int width, int height) throws IOException
	{
		PointF size = getPageSize(page);
		float scale = Math.min(width / size.x, height / size.y);
		BufferedImage image = renderer.renderImage(page, scale, ImageType.RGB);
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		return Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** The page's text, line by line. */
	public synchronized String getPageText(int page) throws IOException
	{
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page + 1);
		stripper.setEndPage(page + 1);
		return stripper.getText(document);
	}

	public synchronized void onDestroy()
	{
		try
		{
			if (document != null)
				document.close();
		}
		catch (IOException e)
		{
			// Closing a read-only document has nothing left to lose.
		}
		document = null;
	}
}
