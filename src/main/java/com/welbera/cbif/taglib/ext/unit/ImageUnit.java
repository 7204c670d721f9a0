/*
 * Resizes and stamps image files on disk, writing every result as JPEG through the com.sun JPEG
 * codec. makeSmallImage scales an image down to fit a box while keeping its aspect ratio.
 * pressImage first shrinks a file in place to fit 800x600 with makeSmallImage. It then draws the
 * image named by the static watermark path near the bottom-right corner. pressText draws a string
 * near that same corner without resizing. The watermark path is class-wide state, so setWatermark
 * must run before pressImage.
 */
package com.welbera.cbif.taglib.ext.unit;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public class ImageUnit {
	/**
	 * Watermark image path shared by all callers because it is static; only pressImage reads it.
	 */
	private static String watermark;
	
	public ImageUnit() {
		
	}

	public static final void makeSmallImage(File oldFile, int maxWidth, int maxHeight) throws Exception
	{
		Image image = ImageIO.read(oldFile);
		int iWidth = image.getWidth(null);
		int iHeight = image.getHeight(null);
		int tarWidth = iWidth;
		int tarHeight = iHeight;
		// Scales down to fit maxWidth by maxHeight and keeps the aspect ratio; images already
		// small enough keep their size. With an 800 by 600 box, 1600x900 becomes 800x450.
		// 1000x2000 first becomes 800x1600, and because that height is over 600 it then becomes
		// 300x600.
		if(iWidth > maxWidth)
		{
			tarWidth = maxWidth;
			tarHeight = Math.round((float)iHeight / ((float)iWidth / (float)maxWidth));
		}
		int temp_Height = tarHeight;
		if(temp_Height > maxHeight)
		{
			tarHeight = maxHeight;
			tarWidth = Math.round((float)tarWidth / ((float)temp_Height / (float)maxHeight));
		}
		// Type 1 is BufferedImage.TYPE_INT_RGB, so any transparency is dropped before JPEG
		// encoding.
		BufferedImage bufferedImage = new BufferedImage(tarWidth, tarHeight, 1);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(image, 0, 0, tarWidth, tarHeight, null);
		// The scaled JPEG overwrites the source file.
		FileOutputStream outSW = new FileOutputStream(oldFile);
		try
		{
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outSW);
			encoder.encode(bufferedImage);
		}
		finally
		{
			outSW.close();
		}
		try
		{
			outSW.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Same scaling as the single-file version, but the result is written to newFile and oldFile is
	 * left unchanged.
	 */
	public static final void makeSmallImage(File oldFile, File newFile, int maxWidth, int maxHeight) throws Exception
	{
		Image image = ImageIO.read(oldFile);
		int iWidth = image.getWidth(null);
		int iHeight = image.getHeight(null);
		int tarWidth = iWidth;
		int tarHeight = iHeight;
		if(iWidth > maxWidth)
		{
			tarWidth = maxWidth;
			tarHeight = Math.round((float)iHeight / ((float)iWidth / (float)maxWidth));
		}
		int temp_Height = tarHeight;
		if(temp_Height > maxHeight)
		{
			tarHeight = maxHeight;
			tarWidth = Math.round((float)tarWidth / ((float)temp_Height / (float)maxHeight));
		}
		BufferedImage bufferedImage = new BufferedImage(tarWidth, tarHeight, 1);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(image, 0, 0, tarWidth, tarHeight, null);
		FileOutputStream outSW = new FileOutputStream(newFile);
		try
		{
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outSW);
			encoder.encode(bufferedImage);
		}
		finally
		{
			outSW.close();
		}
		try
		{
			outSW.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return;
	}

	public static final void pressImage(String pricturePath, int x, int y) throws Exception
	{
		try
		{
			// If setWatermark has not been called, watermark is null and new File throws
			// NullPointerException.
			File seal = new File(watermark);
			File sourceFile = new File(pricturePath);
			// The source is shrunk in place before stamping, so its original resolution is lost
			// even if a later step fails.
			makeSmallImage(sourceFile, 800, 600);
			Image source = ImageIO.read(sourceFile);
			int width = source.getWidth(null);
			int height = source.getHeight(null);
			BufferedImage bufferedImage = new BufferedImage(width, height, 1);
			Graphics targetFileGraphics = bufferedImage.createGraphics();
			targetFileGraphics.drawImage(source, 0, 0, width, height, null);
			Image sealPic = ImageIO.read(seal);
			int pic_width = sealPic.getWidth(null);
			int pic_height = sealPic.getHeight(null);
			// Places the watermark's bottom-right corner x pixels from the right edge and y pixels
			// from the bottom: in an 800x450 image, a 100x40 mark with x = y = 10 is drawn at
			// (690, 400).
			targetFileGraphics.drawImage(sealPic, (width - pic_width) - x, (height - pic_height) - y, pic_width, pic_height, null);
			targetFileGraphics.dispose();
			FileOutputStream outs = new FileOutputStream(sourceFile);
			try
			{
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outs);
				encoder.encode(bufferedImage);
			}
			finally
			{
				outs.close();
			}
			return;
		}
		catch(Exception e)
		{
			// Failures are printed and passed on to the caller; the file may already have been
			// resized.
			e.printStackTrace();
			throw e;
		}
	}

	public static void pressText(String pressText, File temp, String fontName, int fontStyle, int fontSize, Color color, int x, int y) throws Exception
	{
		try
		{
			Image source = ImageIO.read(temp);
			int width = source.getWidth(null);
			int height = source.getHeight(null);
			BufferedImage bufferedImage = new BufferedImage(width, height, 1);
			Graphics targetFileGraphics = bufferedImage.createGraphics();
			targetFileGraphics.drawImage(source, 0, 0, width, height, null);
			targetFileGraphics.setColor(color);
			targetFileGraphics.setFont(new Font(fontName, fontStyle, fontSize));
			// The position assumes each character is about fontSize pixels wide, and the y value
			// sets the baseline. With width 800, height 450, fontSize 20, five characters and x =
			// y = 10, the text starts at (690, 420).
			targetFileGraphics.drawString(pressText, width - fontSize * pressText.length() - x, height - fontSize - y);
			targetFileGraphics.dispose();
			// Unlike pressImage, this does not resize; the stamped JPEG replaces the file in
			// place.
			FileOutputStream outs = new FileOutputStream(temp);
			try
			{
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outs);
				encoder.encode(bufferedImage);
			}
			finally
			{
				outs.close();
			}
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public static String getWatermark()
	{
		return watermark;
	}

	public static void setWatermark(String ImageName)
	{
		watermark = ImageName;
	}

}
