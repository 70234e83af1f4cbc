/*
 * Mutable width and height pair whose toString gives width*height, e.g. 640*480.
 */
package com.lorritor.common;

public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
	    this.width = width;
	    this.height = height;
	}

	public String toString() {
	    return width + "*" + height;
	}
}
