package com.dalsatec.smartcompass.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalsatec.smartcompass.math.Vector3;

import java.util.Collection;

/**
 * DrawingComponent has a method to draw on a 2D plane defined by two
 * axes X and Y.  
 * 
 *
 */
public interface DrawingComponent 
{
	/**
	 * Drawing code should be implemented in this method
	 * It is called periodically from the main render loop
	 * 
	 * @param canvas        the canvas where the drawing will be done
	 * @param midX          midpoint x - the location in pixels where to plot
	 * @param midY          midpoint y - the location in pixels where to plot
	 * @param sizeX         x extent in pixels
	 * @param sizeY         y extent in pixels
	 * @param filledPattern filled brush pattern
	 * @param outlinePaint  outline brush pattern
	 */
	public void draw(Canvas canvas, float midX, float midY, int sizeX, int sizeY,
						Paint filledPattern, Paint outlinePaint);
	/**
	 * Add points in 3d space, to be used to determine max
	 * and min points
	 * @param points
     */
	public void addTo(Collection<Vector3> points);
	/**
	 * called by the render loop first. Use this to pre-fetch data. 
	 */
	void prepareDraw();
}
