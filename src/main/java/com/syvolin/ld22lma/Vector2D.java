package com.syvolin.ld22lma;

/**
 * A point on the map, in pixels
 */
public class Vector2D
{
	public double x;
	public double y;

	public Vector2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns a copy of this vector
	 */
	public Vector2D get()
	{
		return new Vector2D(x, y);
	}

	/**
	 * Returns the distance between this point and v
	 */
	public double dist(Vector2D v)
	{
		return Math.hypot(v.x - x, v.y - y);
	}

	/**
	 * Returns a new vector moved by (dx, dy); this one stays as it is
	 */
	public Vector2D add(double dx, double dy)
	{
		return new Vector2D(x + dx, y + dy);
	}

	/**
	 * Moves this vector in place by distance along the angle rotation
	 */
	public void move(double rotation, double distance)
	{
		x += Math.cos(rotation) * distance;
		y += Math.sin(rotation) * distance;
	}
}
