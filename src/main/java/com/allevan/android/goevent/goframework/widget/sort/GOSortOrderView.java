/*
 * Shows one segmented radio button per sort option and reports the option the user taps through a
 * listener. init creates the buttons, using each item's position as its button id, and fills two
 * lookup tables, title resource id to position and position to item, which the selection methods
 * and the change listener read. After the first layout pass it widens the buttons from the one
 * with the longest title and then stops listening. onDraw adds a separator line along the bottom
 * edge.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOFontHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class GOSortOrderView extends SegmentedGroup {

	public static interface SortOrderChangeListener {
		void onSelectSortOrder(GOSortOrderItem sortOrderItem);
	}

	public static interface HeaderCheckerProvider extends Serializable {
		HeaderChecker<?> getHeaderChecker(Cursor cursor);
	}

	public static interface SmartIndexFactory extends Serializable {
		SmartIndexFinder<?> createSmartIndex(final Cursor cursor);
	}

	public static class GOSortOrderItem implements Serializable {

		public final int mTitleId;
		public final String mSqlSortExpression;
		private HeaderCheckerProvider headerCheckerProvider;
		private final SmartIndexFactory smartIndexFactory;

		public GOSortOrderItem(int titleId, String sortExpression) {
			this(titleId, sortExpression, null);
		}

		public GOSortOrderItem(int titleId, String sortExpression, HeaderCheckerProvider headerCheckerProvider) {
			this(titleId, sortExpression, headerCheckerProvider, null);
		}

		public GOSortOrderItem(int titleId, String sortExpression, HeaderCheckerProvider headerCheckerProvider, SmartIndexFactory smartIndexFactory) {
			this.mTitleId = titleId;
			this.mSqlSortExpression = sortExpression;
			this.headerCheckerProvider = headerCheckerProvider;
			this.smartIndexFactory = smartIndexFactory;
		}

		/**
		 * Returns null when the item was built without a provider; getSmartIndexFinder follows the
		 * same rule for its factory.
		 */
		public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
			if (headerCheckerProvider != null) {
				return headerCheckerProvider.getHeaderChecker(cursor);
			} else {
				return null;
			}
		}

		public SmartIndexFinder<?> getSmartIndexFinder(Cursor cursor) {
			if (smartIndexFactory != null) {
				return smartIndexFactory.createSmartIndex(cursor);
			} else {
				return null;
			}
		}
	}

	private SortOrderChangeListener sortOrderChangeListener;

	/**
	 * Child index of the button whose title has the most characters; the layout pass sizes the
	 * other buttons from it.
	 */
	private int widestItemIndex = 0;

	private ArrayList<RadioButton> radioButtons;

	private Paint separatorPaint;

	/**
	 * Filled together by addButton: title resource id to button position, and position to item;
	 * positions double as radio button ids.
	 */
	private SparseArray<Integer> indexByTitleId;
	private SparseArray<GOSortOrderItem> itemsByIndex;

	public GOSortOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// override default super colors
		setTintColor(
				GOColorManager.from(getContext()).getColor("filterbar_button_selected"),
				GOColorManager.from(getContext()).getColor("filterbar_text_selected")
		);

		setBackgroundColor(GOColorManager.from(getContext()).getColor("transparent"));

		// ViewGroups skip onDraw by default; without this the bottom separator line would not be
		// drawn.
		setWillNotDraw(false);

		setGravity(Gravity.CENTER);

		separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		separatorPaint.setColor(GOColorManager.from(getContext()).getColor("list_cell_separator"));
		separatorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.sort_order_separator_border_width));
		separatorPaint.setStyle(Paint.Style.STROKE);
	}

	public void setSortOrderChangeListener(SortOrderChangeListener sortOrderChangeListener) {
		this.sortOrderChangeListener = sortOrderChangeListener;
	}

	public void init(GOSortOrderItem... sortOrderItems) {

		indexByTitleId = new SparseArray<Integer>(sortOrderItems.length);
		itemsByIndex = new SparseArray<GOSortOrderItem>(sortOrderItems.length);
		radioButtons = new ArrayList<RadioButton>(sortOrderItems.length);

		int longestTextLength = 0;
		// Length is counted in characters, not pixels, and only a strictly longer title replaces
		// the current one, so ties keep the earlier item; for titles of 4, 4 and 8 characters,
		// index 2 wins.
		for (int i = 0; i < sortOrderItems.length; i++) {
			String title = GOTextManager.from(getContext()).getString(sortOrderItems[i].mTitleId);
			if (title.length() > longestTextLength) {
				longestTextLength = title.length();
				widestItemIndex = i;
			}
			addButton(sortOrderItems[i], i, title);
		}

		setOnCheckedChangeListener(checkedChangeListener);

		updateBackground();

		// get font
		final Typeface font = GOFontHelper.getResourceFont(getContext(), R.font.app_font);

		// Button widths are only known after layout, so the resize waits for the first global
		// layout and then removes itself.
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					View widestView = getChildAt(widestItemIndex);

					// Every button gets the padding added: narrower ones grow to the widest
					// button's width plus padding, the rest keep their own width plus padding, and
					// each keeps its height.
					for(RadioButton rb : radioButtons) {
						if (rb.getWidth() < widestView.getWidth()) {
							rb.setLayoutParams(new LinearLayout.LayoutParams(
								widestView.getWidth() + getResources().getDimensionPixelSize(R.dimen.sort_order_button_padding),
								rb.getHeight()
							));
						} else {
							rb.setLayoutParams(new LinearLayout.LayoutParams(
									rb.getWidth() + getResources().getDimensionPixelSize(R.dimen.sort_order_button_padding),
									rb.getHeight()
							));
						}
						// set same font as text
						rb.setTypeface(font);
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	private void addButton(GOSortOrderItem sortOrderItem, int index, String title) {
		RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(
				R.layout.sort_order_button,
				null
		);

		button.setText(title == null ? null : title);
		// The position is the id, so ids run 0 to n-1 and a checkedId maps straight back to
		// itemsByIndex.
		button.setId(index);
		addView(button);
		// Items sharing a title id overwrite each other here, so selecting by item then checks the
		// later button.
		indexByTitleId.put(sortOrderItem.mTitleId, index);
		radioButtons.add(button);
		itemsByIndex.append(index, sortOrderItem);
	}

	/**
	 * The listener is detached around check so a programmatic selection is not reported back as a
	 * user choice. The item's title id must be one passed to init: an unknown id gives null from
	 * the SparseArray, which fails when unboxed to int.
	 */
	public void setSelectedSortOrder(GOSortOrderItem gosortOrderItem) {
		setOnCheckedChangeListener(null);
		check(indexByTitleId.get(gosortOrderItem.mTitleId));
		setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * With nothing checked the group reports -1, which has no entry, so null is returned.
	 */
	public GOSortOrderItem getSelectedSortOrderItem() {
		return itemsByIndex.get(getCheckedRadioButtonId());
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The change listener must be set before the user can tap, since it is called without
			// a null check.
			sortOrderChangeListener.onSelectSortOrder(itemsByIndex.get(checkedId));
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), separatorPaint);
	}

}
