/*
 * Draws one circle per pager page, sizing itself from the adapter's page count and a
 * density-scaled radius, and redraws when the pager reports a newly selected page. setViewPager
 * attaches it; until then, or while the pager has no adapter, the count is 0, the row has no width
 * and nothing is drawn.
 */
package uk.org.mibenia.placestovisit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page: the current page's dot is filled and the others
 * are outlined. It follows the pager through its page change events.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private ViewPager viewPager;
	private int currentPage;

	private final float radius;
	private final float spacing;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		float density = getResources().getDisplayMetrics().density;
		// Four density-independent pixels: at density 2 the radius is 8px and the spacing 32px.
		radius = 4 * density;
		// Centre to centre distance between neighbouring dots.
		spacing = 4 * radius;

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		// The outline is one density-independent pixel wide.
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager pager)
	{
		viewPager = pager;
		// requestLayout is needed as well as invalidate, because the measured width depends on the
		// page count.
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getCount()
	{
		if (viewPager == null)
		{
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getCount();
		// The stroke width is added because an outline reaches half its width past the radius on
		// each side. Example: 3 pages at density 2 give 2*32 + 2*8 + 2 = 82px before padding.
		float dotsWidth = count == 0 ? 0 : (count - 1) * spacing + 2 * radius + strokePaint.getStrokeWidth();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dotsWidth);
		// At density 2 this is 2*8 + 2 = 18px plus the vertical padding.
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int count = getCount();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// Centres the row in the space between the paddings. Example: width 82 with no padding
		// gives (82 - 64) / 2 = 9, so the centres are at 9, 41 and 73.
		float startX = left + (getWidth() - left - getPaddingRight() - (count - 1) * spacing) / 2;
		float centreY = top + (getHeight() - top - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++)
		{
			canvas.drawCircle(startX + i * spacing, centreY, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Only a completed selection moves the filled dot; onPageScrolled ignores swipe progress,
		// so the dot jumps rather than sliding.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
