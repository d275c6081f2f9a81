/*
 * Static helpers for a 600x400 game screen: saving a panel screenshot, angle and bounds math,
 * random ints, drawing of bordered images and aligned text, and loading images and sprite sheets
 * from the classpath. loadImages splits the result of loadImage, and the centered-text helpers
 * share one baseline formula.
 */
package com.syvolin.ld22lma;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class Misc
{
	public static void makeSS(JPanel p)
	{
		// The image is a fixed 600x400, so a larger panel is cropped; the file is named by the
		// current milliseconds.
		BufferedImage ssImg = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ssImg.createGraphics();
		p.paint(g);
		try
		{
			File file = new File("C:/LMASS/");
			file.mkdirs();
			ImageIO.write(ssImg, "png", new File("C:/LMASS/" + System.currentTimeMillis() + ".png"));
			System.out.println("Screenshot taken!");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		g.dispose();
		ssImg.flush();
	}

	public static double positionsToRotation(double x1, double y1, double x2, double y2)
	{
		// Equal points return 0 here, because the slope below would be 0/0, which is NaN.
		if (x1 == x2 && y1 == y2)
			return 0.0;
		double slope = ((y2 - y1) / (x2 - x1));
		// atan only covers -π/2 to π/2, so targets to the left get π added; e.g. (0,0) to (-1,1):
		// slope -1, atan -π/4, result 3π/4.
		if (x2 < x1)
		{
			return (Math.PI + Math.atan(slope));
		}
		return Math.atan(slope);
	}

	public static boolean isOutOfMap(Vector2D v, boolean tolerance)
	{
		// With tolerance the bounds grow by 50 px on every side, allowing -50 up to but not
		// including 650 by 450.
		if ((tolerance && (v.x < -50 || v.y < -50 || v.x >= 600 + 50 || v.y >= 400 + 50))
				|| (!tolerance && (v.x < 0 || v.y < 0 || v.x >= 600 || v.y >= 400)))
			return true;
		return false;
	}

	public static double normalizeRotation(double rotation)
	{
		double temp = rotation % (Math.PI * 2);
		// Java's % keeps the dividend's sign, so a negative remainder is shifted up by 2π; e.g.
		// -π/2 gives 3π/2.
		return (rotation < 0) ? (Math.PI * 2) + temp : temp;
	}

	public static int getRandomInt(int maxint)
	{
		// For a positive maxint the result is 0 to maxint-1.
		return (int) Math.floor(Math.random() * maxint);
	}

	/**
	 * Draws a 50x50px image to (x,y) with a border
	 */
	public static void drawImage(Image img, int x, int y, Graphics2D g)
	{
		Color oldColor = g.getColor();
		g.setColor(Color.DARK_GRAY);
		// The frame is 60x60: a 5 px dark-gray border around a white 50x50 area where the image is
		// drawn at its own size.
		g.fillRect(x, y, 60, 60);
		g.setColor(Color.WHITE);
		g.fillRect(x + 5, y + 5, 50, 50);
		g.drawImage(img, x + 5, y + 5, null);
		g.setColor(oldColor);
	}

	public static void drawCenteredString(String s, int offx, int offy, int w, int h, Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		int x = offx + (w - fm.stringWidth(s)) / 2;
		// Baseline is ascent plus half the leftover height; e.g. h=30, ascent 12, descent 4 gives
		// offy + 12 + (30-16)/2 = offy + 19.
		int y = offy + (fm.getAscent() + (h - (fm.getAscent() + fm.getDescent())) / 2);
		g.drawString(s, x, y);

	}

	public static void drawShadowedCenteredString(String s, int offx, int offy, int w, int h, Graphics g)
	{
		Color color = g.getColor();
		// The shadow is black with the current alpha, drawn 1 px right and down first so the
		// colored text lands on top.
		Color colShadow = new Color(0, 0, 0, color.getAlpha());
		g.setColor(colShadow);
		drawCenteredString(s, offx + 1, offy + 1, w, h, g);
		g.setColor(color);
		drawCenteredString(s, offx, offy, w, h, g);
	}

	public static void drawVerticalCenteredString(String s, int x, int offy, int h, Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		int y = offy + (fm.getAscent() + (h - (fm.getAscent() + fm.getDescent())) / 2);
		g.drawString(s, x, y);
	}

	public static void drawStringRight(String s, int x, int y, Graphics g)
	{
		// x is the right edge: the text starts its measured width to the left.
		g.drawString(s, x - stringLength(s, g), y);
	}

	public static int stringLength(String str, Font font, Graphics g)
	{
		return g.getFontMetrics(font).stringWidth(str);
	}

	public static int stringLength(String str, Graphics g)
	{
		return g.getFontMetrics().stringWidth(str);
	}

	/**
	 * Opens a classpath resource as an InputStream
	 * 
	 * @param path
	 *            resource path.
	 * @return the stream, or null if the resource is not found
	 */
	public static InputStream getFileAsInputStream(String path)
	{
		return Misc.class.getResourceAsStream(path);
	}

	/**
	 * Sleeps for specified milliseconds
	 * 
	 * @param time
	 *            time to sleep
	 */
	public static void sleep(long time)
	{
		try
		{
			// An interruption ends the sleep early; the exception is printed and not rethrown.
			Thread.sleep(time);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Loads an Image from a <b>.png</b> file
	 * 
	 * @param path
	 *            image file path.
	 */
	public static Image loadImage(String path)
	{
		Image img = null;
		try (InputStream in = Misc.class.getResourceAsStream(path))
		{
			// A missing resource returns null; a read failure is printed and also leaves null.
			if (in == null)
				return null;
			img = ImageIO.read(in);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return img;
	}

	/**
	 * Loads Images from a <b>.png</b> file
	 * 
	 * @param path
	 *            image file path.
	 * @param w
	 *            width of resulting array.
	 * @param h
	 *            height of resulting array.
	 * @return through (w*h) divided sub images of loaded image
	 */
	public static Image[] loadImages(String path, int w, int h)
	{
		Image sheet = loadImage(path);
		if (sheet == null)
			return new Image[0];
		Image[] tiles = new Image[w * h];
		// Integer division drops leftover edge pixels; e.g. a 100 px wide sheet split into 3 gives
		// 33 px tiles.
		int sx = sheet.getWidth(null) / w;
		int sy = sheet.getHeight(null) / h;
		for (int x = 0; x < w; x++)
		{
			for (int y = 0; y < h; y++)
			{
				BufferedImage tile = new BufferedImage(sx, sy, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = tile.createGraphics();
				g.drawImage(sheet, 0, 0, sx, sy, sx * x, sy * y, sx * x + sx, sy * y + sy, null);
				g.dispose();
				// Tiles are stored row by row, so on a 4-wide grid tile x=1, y=2 lands at index 9.
				tiles[y * w + x] = tile;
			}
		}
		sheet.flush();
		return tiles;
	}
}
