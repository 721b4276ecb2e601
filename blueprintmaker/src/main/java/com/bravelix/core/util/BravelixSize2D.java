package com.bravelix.core.util;

/**
 * BravelixSize2D is the height and width of an image.
 */
public class BravelixSize2D {

	protected int height;
	protected int width;

	/**
	 * Height comes before width, unlike the usual width-by-height order.
	 */
	public BravelixSize2D(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
