/*
 * Draws a round handle at a point and keeps a square hit area centred on it. Position changes come
 * through touchDown, touchDragged and touchUp, or through the view's own dispatchTouchEvent, and
 * all of them go through setPosition, which moves the circle and the hit square together. The
 * isDrag flag set by those calls picks the fill colour and whether the hit square is outlined on
 * the next draw. Callers test a point with isViewInBounds before driving a drag.
 */
package com.dalsatec.rulermaterial.rulerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 可拖动的圆
 */
public class DragCircleView extends View
{
	/**
	 * Latest position passed in, which is the centre of the hit square.
	 */
	public float x;
	public float y;
	public float circleX;
	public float circleY;
	
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	
	private boolean isDrag = false;
	public boolean isAddFinished = false;
	/** AngleView's handle number (0 and 2 arm ends, 1 the vertex) and its text rotation. */
	public int index;
	public int rotation;
	
	private Rect outRect = new Rect();
	
	/**
	 * This is evaluated while scaleX is still 1.0, so radius is 30 px and the hit square reaches
	 * 90 px each way; a handle at (100, 200) gets bounds (10, 110)-(190, 290).
	 */
	public int radius = (int) (30 * scaleX);
	private Paint paint = new Paint();
	
	/**
	 * 构造函数
	 */
	public DragCircleView(Context context, float x, float y)
	{
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		this.x = x;
		this.y = y;
		circleX = x;
		circleY = y;
		
		// The hit area is set here so isViewInBounds works before the first touch.
		outRect.set((int) x - radius * 3, (int) y - radius * 3, (int) x + radius * 3, (int) y
				+ radius * 3);
		
	}
	
	public DragCircleView(Context context, float x, float y, int index, int rotation)
	{
		this(context, x, y);
		this.index = index;
		this.rotation = rotation;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Reset to fill because the previous draw ended with stroke style.
		paint.setStyle(Paint.Style.FILL);
		if (isDrag)
		{
			paint.setColor(Color.YELLOW);
		}
		else
		{
			paint.setColor(Color.WHITE);
		}
		// Alpha is set after setColor, because setColor replaces alpha with the colour's own
		// opaque value.
		paint.setAlpha(100);
		canvas.drawCircle(circleX, circleY, radius, paint);
		
		// The opaque outline is drawn second so it sits on top of the translucent fill.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		canvas.drawCircle(circleX, circleY, radius, paint);
		
		if (isDrag)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(outRect, paint);
		}
		paint.setColor(Color.GREEN);
	}
	
	public void setPosition(float pointX, float pointY)
	{
		this.x = pointX;
		this.y = pointY;
		
		// The drawn circle follows the touch area both ways (AngleView reads the vertex from it).
		circleX = this.x;
		circleY = this.y;
		
		outRect.set((int) this.x - radius * 3, (int) this.y - radius * 3, (int) this.x + radius * 3,
				(int) this.y + radius * 3);
	}
	
	/**
	 * 点(X,Y)是否被按住
	 */
	public boolean isViewInBounds(float pointX, float pointY)
	{
		// The casts truncate and Rect.contains excludes the right and bottom edges, so with the
		// bounds above, x = 190 misses.
		return outRect.contains((int) pointX, (int) pointY);
	}
	
	public void touchDown(float x, float y)
	{
		isDrag = true;
		// Raises this handle above its sibling views so it is drawn last.
		bringToFront();
		this.setPosition(x, y);
	}
	
	public void touchDragged(float x, float y)
	{
		isDrag = true;
		this.setPosition(x, y);
	}
	
	public void touchUp(float x, float y)
	{
		isDrag = false;
		// Marks the handle as placed once a drag ends.
		isAddFinished = true;
		this.setPosition(x, y);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Toast.makeText(getContext(), "ANLE TOUCHED", Toast.LENGTH_SHORT).show();
				// Event coordinates are relative to this view.
				this.setPosition(event.getX(), event.getY());
				this.bringToFront();
				
				break;
			case MotionEvent.ACTION_UP:
				this.bringToFront();
				this.setPosition(event.getX(), event.getY());
				isDrag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				this.setPosition(event.getX(), event.getY());
				isDrag = true;
				break;
			default:
				break;
		}
		// Returning false without calling super leaves the event unconsumed and skips
		// onTouchEvent; after a DOWN returns false, the rest of that gesture is not sent here.
		return false;
		
	}
	
}
