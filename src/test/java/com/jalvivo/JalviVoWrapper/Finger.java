package com.jalvivo.JalviVoWrapper;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** A finger-like image, rings of ridges 9 pixels apart, put on a scanner folder that the stand-in reads. */
final class Finger {
	static byte[] ridges(int width, int height, int contrast) {
		byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = (byte) (128 + contrast * Math.sin(Math.hypot(x - width / 2, y - height / 2) * 2 * Math.PI / 9));
			}
		}
		return pixels;
	}

	/** Makes dir the scanner, with this image on its sensor; answers the image's pixels. */
	static byte[] onScanner(Path dir, int width, int height, int contrast) throws IOException {
		byte[] pixels = ridges(width, height, contrast);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		image.getRaster().setDataElements(0, 0, width, height, pixels);
		ImageIO.write(image, "png", dir.resolve("finger.png").toFile());
		System.setProperty("nbio.device", dir.toString());
		return pixels;
	}
}
