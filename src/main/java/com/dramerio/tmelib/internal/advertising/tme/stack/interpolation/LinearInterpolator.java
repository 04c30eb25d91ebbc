/*
 * Returns the y on the straight line through (x1, y1) and (x2, y2); for example, with x 0 to 10
 * and y 0 to 100, interpolate(5) gives 50.
 */
package com.dramerio.tmelib.internal.advertising.tme.stack.interpolation;

public class LinearInterpolator {

	private float startX;
	private float startY;
	private float slope;

	public LinearInterpolator(float x1, float x2, float y1, float y2) {
		this.startX = x1;
		this.startY = y1;
		slope = (y2 - y1) / (x2 - x1);
	}

	public float interpolate(float value) {
		return startY + (value - startX) * slope;
	}

}
