/*
 * Draws a vertical picker that moves a WheelAdapter's rows through a central band, following drags
 * and flings. A GestureDetector routes touch: onScroll moves content directly through doScroll,
 * and onFling starts the Scroller, whose steps the frame runnable feeds into doScroll. When motion
 * ends, justify animates to the nearest row through the same frame loop, and finishScrolling
 * notifies listeners. The position is currentItem plus scrollingOffset; doScroll moves whole rows
 * from the offset into currentItem.
 */
package com.brivara.digitalprint.model.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示 visibleItems 行，中间一行为当前项。
 * 拖动或快速滑动后停在某一行（对齐），先后通知 onScrollingStarted / onScrollingFinished。
 */
public class WheelView extends View {
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 默认行高（dp） */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
	/** 时钟连续这么多帧不走时直接结束动画（防止动画停不下来） */
	private static final int MAX_STALLED_FRAMES = 3;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	/** 内容相对当前项的偏移（像素），正数表示内容向下移动（上一项正在进入中间） */
	private int scrollingOffset = 0;

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * isScrollingPerformed makes onScrollingStarted fire once per gesture and pairs it with
	 * onScrollingFinished; justifying marks a snap animation, after which the frame loop finishes
	 * instead of snapping again.
	 */
	private boolean isScrollingPerformed = false;
	private boolean justifying = false;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * The Scroller position at the previous frame; each frame applies the difference to doScroll,
	 * so the Scroller's coordinate never has to match the offset.
	 */
	private int lastScrollY = 0;
	/**
	 * Set to -1 by startAnimation so the first frame never counts as stalled.
	 */
	private long lastFrameTime = -1;
	private int stalledFrames = 0;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint bandPaint = new Paint();
	private final int defaultItemHeight;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
		defaultItemHeight = dp(DEFAULT_ITEM_HEIGHT_DP);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFD0D0D0);
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		bandPaint.setColor(0x14000000);
		setClickable(true);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	// ------------------------------------------------------------ 对外接口

	/** 可见行数（宜为奇数） */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		stopAnimation();
		this.adapter = adapter;
		scrollingOffset = 0;
		// Keeps the selection valid for the new row count; an empty adapter gives 0.
		currentItem = clamp(currentItem);
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 直接定位到某一行（不通知滚动监听） */
	public void setCurrentItem(int index) {
		stopAnimation();
		scrollingOffset = 0;
		currentItem = clamp(index);
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = getItemsCount();
		if (count <= 0 || index < 0) {
			return 0;
		}
		return Math.min(index, count - 1);
	}

	private int getItemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (h > 0) {
			// Row height follows the laid-out height, e.g. 200 px for 5 rows gives 40; before
			// layout the default is used.
			return Math.max(1, h / visibleItems);
		}
		return defaultItemHeight;
	}

	// ------------------------------------------------------------ 测量与绘制

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows at the default height plus padding, and 80 dp wide;
		// resolveSize lets exact or at-most specs override both.
		int wanted = defaultItemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		int height = resolveSize(wanted, heightMeasureSpec);
		int width = resolveSize(dp(80), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int itemHeight = getItemHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawRect(0, top, width, bottom, bandPaint);
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(0, getPaddingTop(), width, getHeight() - getPaddingBottom());
		// One row beyond each edge is drawn so rows sliding in are not missing; with 5 rows that
		// means currentItem-3 to currentItem+3, clipped to the padded area.
		int half = visibleItems / 2 + 1;
		float textWidth = Math.max(1, width - getPaddingLeft() - getPaddingRight() - dp(8));
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the text's ascent-descent box is centred on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			boolean center = distance < 0.5f;
			textPaint.setColor(center ? 0xFF333333 : 0xFF888888);
			// Alpha fades with distance from the centre in rows: 1 row gives 78% (198), 2 rows
			// 56%, down to a floor of 25%; it replaces the alpha of the colour just set.
			textPaint.setAlpha((int) (255 * Math.max(0.25f, 1f - distance * 0.22f)));
			CharSequence shown = TextUtils.ellipsize(text, textPaint, textWidth, TextUtils.TruncateAt.END);
			canvas.drawText(shown.toString(), width / 2f, y + baselineShift, textPaint);
		}
		canvas.restore();
	}

	// ------------------------------------------------------------ 触摸与滚动

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// A release that was not a fling is snapped to the nearest row here, while a fling snaps
		// when its animation ends; returning true keeps the rest of the gesture coming.
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				// 手指按住正在滚动的滚轮：停下动画，由后续拖动/抬起继续
				stopAnimation();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			int itemHeight = getItemHeight();
			// Turns the position into one Scroller coordinate in which row n sits at n *
			// itemHeight, so 0..maxY spans the first to the last row; e.g. row 3, offset 10 and
			// height 40 give 110.
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			int maxY = (getItemsCount() - 1) * itemHeight;
			// The velocity is negated because a rising Scroller Y moves content up, and halved to
			// damp the fling.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, 0, maxY);
			justifying = false;
			startAnimation();
			return true;
		}
	};

	/** 内容移动 delta 像素（正数向下），跨过整行时改变当前项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Whole rows in the offset become changes of currentItem; integer division truncates
		// toward zero, so the remainder keeps its sign. E.g. height 40, item 5, offset 95: rows 2,
		// item 3, offset 15.
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		// At an end the item stops moving, and the excess stays in the offset until it is capped
		// at one row; e.g. item 1, offset 130 gives item 0 with offset 90, capped to 40.
		if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		currentItem = pos;
		scrollingOffset -= rows * itemHeight;
		// 两端最多越界一行，松手后回弹
		if (currentItem == 0 && scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		} else if (currentItem == count - 1 && scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		invalidate();
	}

	/** 对齐到最近的一行 */
	private void justify() {
		if (getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		if (offset > 0) {
			// 上一项已过半且存在时，滚到上一项
			if (offset > itemHeight / 2 && currentItem > 0) {
				offset -= itemHeight;
			}
		} else if (offset < 0) {
			if (-offset > itemHeight / 2 && currentItem < getItemsCount() - 1) {
				offset += itemHeight;
			}
		}
		if (offset != 0) {
			lastScrollY = 0;
			// The Scroller runs from 0 to offset and each frame applies the negative step, so the
			// content moves by -offset. E.g. height 40, offset 25: the target is -15, the content
			// moves +15 to 40, and doScroll turns that into the previous row at offset 0.
			scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION);
			justifying = true;
			startAnimation();
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			// Iterates a copy so a listener can add listeners during the callback.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	// ------------------------------------------------------------ 动画帧

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = AnimationUtils.currentAnimationTimeMillis();
			// Counts consecutive frames that see the same animation clock time.
			stalledFrames = (now == lastFrameTime) ? stalledFrames + 1 : 0;
			lastFrameTime = now;
			boolean more = scroller.computeScrollOffset();
			if (more && stalledFrames >= MAX_STALLED_FRAMES) {
				// 时钟不走（如测试环境）：直接跳到终点
				scroller.abortAnimation();
				more = false;
			}
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more) {
				postFrame();
			} else if (justifying) {
				// 对齐后如仍有剩余偏移（被两端截住），直接归零
				scrollingOffset = 0;
				finishScrolling();
			} else {
				// A fling that ended between rows is snapped; if it is already aligned, justify
				// goes straight to finishScrolling.
				justify();
			}
		}
	};

	private void startAnimation() {
		// Drops any queued frame so only one frame chain runs.
		removeCallbacks(frame);
		lastFrameTime = -1;
		stalledFrames = 0;
		postFrame();
	}

	private void postFrame() {
		postOnAnimation(frame);
	}

	private void stopAnimation() {
		removeCallbacks(frame);
		// forceFinished leaves the content where it is rather than jumping to the Scroller's end.
		scroller.forceFinished(true);
		justifying = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 离开窗口（页面关闭）时停在当前行，不再通知监听（页面已不在）
		stopAnimation();
		scrollingOffset = 0;
		// Cleared without notifying, so an onScrollingStarted call may have no matching
		// onScrollingFinished.
		isScrollingPerformed = false;
	}
}
