/*
 * Draws traffic panel shapes and text onto one offscreen ARGB bitmap. Callers create the bitmap
 * with Initial, draw into it and read it back with getBitmap. Two paints are kept and reused:
 * shapes are set up afresh on each call through stroke, and text through setFont, which reads the
 * global font path from CTPData and caches the loaded Typeface. Every drawing call does nothing
 * until Initial has made a canvas, and destroy recycles the bitmap so a later Initial starts over.
 * Point lists are PNT arrays, read up to a count.
 */
package com.autonavi.traffic.ttpsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * 简图绘制器：在一张Bitmap上用Canvas和Paint画面、线、虚线和文字。
 * Colors are ARGB ints, points are panel pixels with the origin at the top left.
 */
class IRender
{
	private Bitmap m_Bitmap = null;
	private Canvas m_Canvas = null;
	/**
	 * Opaque black until Initial sets a color, and Clear reuses whatever was set.
	 */
	private int m_BgColor = 0xff000000;
	
	/**
	 * Shapes are drawn without anti-aliasing so that their pixels keep the exact color; text is
	 * anti-aliased.
	 */
	private final Paint m_ShapePaint = new Paint();
	private final Paint m_TextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Null means no font has been loaded yet; setFont stores "" for the default face, so its first
	 * call always picks a face.
	 */
	private String m_FontPath = null;
	private Typeface m_Face = null;
	
	public IRender()
	{
		// Round joins keep the corners of thick polylines from forming spikes.
		m_ShapePaint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	/**
	 * Creates the drawing surface of width x height filled with bgColor; a second call replaces it.
	 */
	public void Initial(int width, int height, int bgColor)
	{
		// The old bitmap is recycled before the new one is allocated, so both never hold pixels at
		// once.
		destroy();
		m_BgColor = bgColor;
		m_Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_Canvas = new Canvas(m_Bitmap);
		// A new bitmap is transparent, so it is filled to start from the background color.
		m_Bitmap.eraseColor(m_BgColor);
	}
	
	/**
	 * Fills the whole surface with the background color given to Initial.
	 */
	public void Clear()
	{
		if(m_Bitmap != null)
			m_Bitmap.eraseColor(m_BgColor);
	}
	
	public void destroy()
	{
		if(m_Bitmap != null && !m_Bitmap.isRecycled())
			m_Bitmap.recycle();
		m_Bitmap = null;
		m_Canvas = null;
	}
	
	/**
	 * Fills the polygon of the first iNum points with fillColor, then strokes its outline
	 * iWidth pixels wide with lineColor.
	 */
	public void DrawPolyon(PNT[] pts, int iNum, int iWidth, int lineColor, int fillColor)
	{
		// A missing canvas, null points or fewer than two usable points give no path, and then
		// nothing is drawn.
		Path path = toPath(pts, iNum, true);
		if(path == null)
			return;
		// Clearing the effect keeps the fill solid, whatever state the shared paint is in.
		m_ShapePaint.setPathEffect(null);
		m_ShapePaint.setStyle(Paint.Style.FILL);
		m_ShapePaint.setColor(fillColor);
		m_Canvas.drawPath(path, m_ShapePaint);
		// The outline is drawn after the fill so the border stays on top of it.
		stroke(path, iWidth, lineColor, null);
	}
	
	/**
	 * Strokes the open line through the first iNum points.
	 */
	public void DrawPolyLine(PNT[] pts, int iNum, int iWidth, int color)
	{
		Path path = toPath(pts, iNum, false);
		if(path != null)
			stroke(path, iWidth, color, null);
	}
	
	public void DrawLine(PNT start, PNT end, int iWidth, int color)
	{
		if(m_Canvas == null)
			return;
		stroke(segment(start, end), iWidth, color, null);
	}
	
	/**
	 * A dashed segment: dashes three line widths long with gaps two line widths long.
	 */
	public void DashLineEx(PNT start, PNT end, int iWidth, int color)
	{
		if(m_Canvas == null)
			return;
		// Example: width 4 gives dashes of 12 pixels with gaps of 8; width 0 is raised to 1 and
		// gives 3 and 2.
		int w = Math.max(iWidth, 1);
		stroke(segment(start, end), iWidth, color,
				new DashPathEffect(new float[]{w * 3, w * 2}, 0));
	}
	
	/**
	 * Pixel width of the text at fontSize: the whole string, or for vertical text the widest
	 * character.
	 */
	public int getTextWidth(String text, int fontSize, boolean isVertical)
	{
		if(text == null || text.length() == 0)
			return 0;
		// Color 0 is harmless here because the paint is only used for measuring.
		setFont(fontSize, 0);
		if(!isVertical)
			return (int)Math.ceil(m_TextPaint.measureText(text));
		float max = 0;
		for(int i = 0; i < text.length(); i++)
			max = Math.max(max, m_TextPaint.measureText(text, i, i + 1));
		return (int)Math.ceil(max);
	}
	
	/**
	 * Draws one line of text whose top left corner is pnt.
	 */
	public void drawText(String text, int fontSize, PNT pnt, int color)
	{
		if(m_Canvas == null || text == null)
			return;
		setFont(fontSize, color);
		// ascent is negative, since it lies above the baseline, so subtracting it moves the
		// baseline down until the text's top sits at pnt.Y.
		float baseline = pnt.Y - m_TextPaint.ascent();
		m_Canvas.drawText(text, pnt.X, baseline, m_TextPaint);
	}
	
	/**
	 * Draws the characters top to bottom, one per fontSize pixels, the first with its top at pnt.
	 */
	public void drawVerticalText(String text, int fontSize, PNT pnt, int color)
	{
		if(m_Canvas == null || text == null)
			return;
		setFont(fontSize, color);
		float baseline = pnt.Y - m_TextPaint.ascent();
		for(int i = 0; i < text.length(); i++)
		{
			// Example: with fontSize 20 and pnt.Y 10, each character is drawn 20 pixels below the
			// one before it.
			m_Canvas.drawText(text, i, i + 1, pnt.X, baseline + i * fontSize, m_TextPaint);
		}
	}
	
	/**
	 * A copy of what has been drawn, so the next panel drawn on this shared renderer does not
	 * change a bitmap already handed out. Null before Initial or after destroy.
	 */
	public Bitmap getBitmap()
	{
		if(m_Bitmap == null)
			return null;
		// The copy is immutable (false) and belongs to the caller, who may keep or recycle it.
		return m_Bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
	
	private void stroke(Path path, int iWidth, int color, DashPathEffect effect)
	{
		m_ShapePaint.setPathEffect(effect);
		// Round ends would close a dashed line's gaps, so dashes get flat ends.
		m_ShapePaint.setStrokeCap(effect == null ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		m_ShapePaint.setStyle(Paint.Style.STROKE);
		// Widths below 1 are raised to 1, because a zero width would draw a hairline.
		m_ShapePaint.setStrokeWidth(Math.max(iWidth, 1));
		m_ShapePaint.setColor(color);
		m_Canvas.drawPath(path, m_ShapePaint);
		// Resetting the effect keeps a dash pattern from carrying into the next shape drawn with
		// this paint.
		m_ShapePaint.setPathEffect(null);
	}
	
	private Path toPath(PNT[] pts, int iNum, boolean close)
	{
		if(m_Canvas == null || pts == null)
			return null;
		// The count is clipped to the array, so an oversized iNum draws all the points instead of
		// failing.
		int n = Math.min(iNum, pts.length);
		if(n < 2)
			return null;
		Path path = new Path();
		// Every point up to n must be non-null.
		path.moveTo(pts[0].X, pts[0].Y);
		for(int i = 1; i < n; i++)
			path.lineTo(pts[i].X, pts[i].Y);
		// Closing adds the edge from the last point back to the first, so the outline is complete.
		if(close)
			path.close();
		return path;
	}
	
	private static Path segment(PNT start, PNT end)
	{
		// start and end must be non-null.
		Path path = new Path();
		path.moveTo(start.X, start.Y);
		path.lineTo(end.X, end.Y);
		return path;
	}
	
	/**
	 * Uses the font file set by CTPData.SetFontPath when it loads, else the default typeface; the
	 * loaded face is kept until the path changes.
	 */
	private void setFont(int fontSize, int color)
	{
		// The path is read on every call, so a change made through CTPData takes effect for the
		// next text drawn.
		String fontPath = CTPData.m_strFontPath;
		if(fontPath == null)
			fontPath = "";
		// Only a changed path reloads the font. The same path, even one whose file failed to load,
		// reuses the cached face without retrying.
		if(!fontPath.equals(m_FontPath))
		{
			m_FontPath = fontPath;
			m_Face = Typeface.DEFAULT;
			if(fontPath.length() > 0)
			{
				try {
					m_Face = Typeface.createFromFile(fontPath);
				} catch (Exception e) {
					// A missing or unreadable file leaves the default face.
					m_Face = Typeface.DEFAULT;
				}
			}
		}
		m_TextPaint.setTypeface(m_Face);
		m_TextPaint.setTextSize(fontSize);
		m_TextPaint.setColor(color);
	}
}
