package com.bellano.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadableImageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * PNG and BMP files (24, 8 and 4 bits, uncompressed, RLE8 and RLE4; 301 pixels wide, so rows
	 * are padded) load with the pixels ImageIO reads from them, as does an RLE8 file whose runs
	 * reach past the width.
	 */
	@Test
	public void loadsPngAndBmpKindsPixelForPixel() throws Exception {
		BufferedImage rgb = new BufferedImage(301, 201, BufferedImage.TYPE_INT_RGB);
		byte[] levels = new byte[256];
		for (int i = 0; i < 256; i++)
			levels[i] = (byte) (i * 37);
		BufferedImage indexed8 = new BufferedImage(301, 201, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 256, levels, levels.clone(), new byte[256]));
		BufferedImage indexed4 = new BufferedImage(301, 201, BufferedImage.TYPE_BYTE_BINARY,
				new IndexColorModel(4, 16, levels, new byte[16], levels));
		for (int y = 0; y < 201; y++)
			for (int x = 0; x < 301; x++) {
				// a new colour at each pixel in the middle, runs of one colour around it (ImageIO's
				// RLE4 writer garbles a row that does not end in a run)
				int v = x >= 99 && x < 200 ? x * 7 + y * 3 : x / 9 + y / 7;
				rgb.setRGB(x, y, v * 0x10305 & 0xffffff);
				indexed8.getRaster().setSample(x, y, 0, v & 0xff);
				indexed4.getRaster().setSample(x, y, 0, v & 0xf);
			}
		check(write(rgb, "png", null), "image/x-png");
		check(write(rgb, "bmp", "BI_RGB"), "image/bmp");
		check(write(indexed8, "bmp", "BI_RGB"), "image/bmp");
		check(write(indexed8, "bmp", "BI_RLE8"), "image/bmp");
		check(write(indexed4, "bmp", "BI_RGB"), "image/bmp");
		check(write(indexed4, "bmp", "BI_RLE4"), "image/bmp");
		check(rle8RowsRunningPastTheWidth(), "image/bmp");
	}

	// 5 x 3 pixels, each row encoded at a padded length of 8 (runs of 4 and 4), as ImageMagick does
	private File rle8RowsRunningPastTheWidth() throws Exception {
		ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 4 * 4 + 3 * 6 + 2).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(14 + 40 + 4 * 4);
		bmp.putInt(40).putInt(5).putInt(3).putShort((short) 1).putShort((short) 8).putInt(1)
				.putInt(3 * 6 + 2).putInt(0).putInt(0).putInt(4).putInt(0);
		bmp.putInt(0x000000).putInt(0xff0000).putInt(0x00ff00).putInt(0x0000ff);
		for (int row = 0; row < 3; row++)
			bmp.put((byte) 4).put((byte) row).put((byte) 4).put((byte) (row + 1)).put((byte) 0).put((byte) 0);
		bmp.put((byte) 0).put((byte) 1);
		File file = folder.newFile("rle8PastTheWidth.bmp");
		Files.write(file.toPath(), bmp.array());
		return file;
	}

	/**
	 * An RLE8 file whose delta record (one byte right, one row up) leaves pixels unset loads with
	 * the pixels ImageIO reads from it.
	 */
	@Test
	public void loadsRle8DeltaRecord() throws Exception {
		// 4 x 3 pixels, bottom row first: two red, delta (1, 1), one green, end of line, four blue
		check(bmp("rle8Delta.bmp", 40, 1, 4, 3, 2, 1, 0, 2, 1, 1, 1, 2, 0, 0, 4, 3, 0, 1), "image/bmp");
	}

	/**
	 * A file with a BITMAPV5HEADER (124 bytes, as ImageMagick and GIMP write them) takes its
	 * palette and pixels from behind the whole header.
	 */
	@Test
	public void loadsBmpWithV5Header() throws Exception {
		// 3 x 2 pixels of 8 bits, rows padded to 4 bytes
		check(bmp("v5.bmp", 124, 0, 3, 2, 1, 2, 3, 0, 3, 2, 1, 0), "image/bmp");
	}

	/** GIF data the toolkit cannot decode fails the load and stores no image. */
	@Test
	public void undecodableGifFailsToLoad() throws Exception {
		File file = folder.newFile("broken.gif");
		Files.write(file.toPath(), "GIF89a\u0080\u0002\u00e0\u0001 not an image".getBytes("ISO-8859-1"));
		LoadableImage loaded = new LoadableImage();
		assertFalse(loaded.load(file.toURI().toURL(), "image/gif", new Canvas()));
		assertNull(loaded.getSize());
	}

	/**
	 * A zoomed image view that is resized keeps its position and scale, so its view bounds take
	 * the new size alone.
	 */
	@Test
	public void resizedZoomedViewKeepsItsPositionAndScale() throws Exception {
		final ImageView view = view();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.setViewBounds(new Rectangle(100, 50, 200, 100));
				view.setSize(300, 100);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertEquals(new Rectangle(100, 50, 300, 100), view.getViewBounds());
			}
		});
	}

	/**
	 * A position taken from the view, moved and set again shows the image there, and the view
	 * keeps no hold on the caller's point.
	 */
	@Test
	public void viewMovedToAChangedPositionShowsTheImageThere() throws Exception {
		final ImageView view = view();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.setViewBounds(new Rectangle(0, 0, 200, 100));
				assertEquals(0xff0000, pixel(view, 150, 50));
				Point position = view.getViewPosition();
				position.x = 200;
				view.setViewPosition(position);
				assertEquals(0x0000ff, pixel(view, 150, 50));
				view.setViewBounds(new Rectangle(0, 0, 200, 100));
				assertEquals(new Point(200, 0), position);
			}
		});
	}

	// A 200 x 100 view, in a window that is not shown, of a 400 x 200 image, red left, blue right
	private ImageView view() throws Exception {
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 200, 200);
		g.setColor(Color.blue);
		g.fillRect(200, 0, 200, 200);
		final LoadableImage document = new LoadableImage();
		assertTrue(document.load(write(image, "png", null).toURI().toURL(), "image/x-png", new Canvas()));
		final ImageView view = new ImageView();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				frame.getContentPane().setLayout(null);
				frame.getContentPane().add(view);
				frame.addNotify();
				view.setSize(200, 100);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.setDocument(document);
				// painted once, as on the screen, where the view is fitted to the image
				pixel(view, 0, 0);
			}
		});
		return view;
	}

	private static int pixel(ImageView view, int x, int y) {
		BufferedImage shown = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		view.paint(shown.getGraphics());
		return shown.getRGB(x, y) & 0xffffff;
	}

	// An 8-bit file with the header size and compression given, a palette of black, red, green
	// and blue, and the bitmap data given
	private File bmp(String name, int headerSize, int compression, int width, int height, int... data)
			throws Exception {
		int offBits = 14 + headerSize + 4 * 4;
		ByteBuffer bmp = ByteBuffer.allocate(offBits + data.length).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offBits);
		bmp.putInt(headerSize).putInt(width).putInt(height).putShort((short) 1).putShort((short) 8)
				.putInt(compression).putInt(data.length).putInt(0).putInt(0).putInt(4).putInt(0);
		bmp.position(14 + headerSize);
		bmp.putInt(0x000000).putInt(0xff0000).putInt(0x00ff00).putInt(0x0000ff);
		for (int b : data)
			bmp.put((byte) b);
		File file = folder.newFile(name);
		Files.write(file.toPath(), bmp.array());
		return file;
	}

	private File write(BufferedImage image, String format, String compression) throws Exception {
		File file = folder.newFile(image.getType() + format + compression);
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (compression != null) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compression);
		}
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		return file;
	}

	private void check(File file, String type) throws Exception {
		LoadableImage loaded = new LoadableImage();
		assertTrue(file.getName(), loaded.load(file.toURI().toURL(), type, new Canvas()));
		BufferedImage expected = ImageIO.read(file);
		BufferedImage shown = new BufferedImage(expected.getWidth(), expected.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		shown.createGraphics().drawImage(loaded.getImage(), 0, 0, null);
		int wrong = 0;
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				if (shown.getRGB(x, y) != expected.getRGB(x, y))
					wrong++;
		assertEquals(file.getName(), 0, wrong);
	}
}
