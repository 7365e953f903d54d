/*
 * Accessory cell whose two subtitle lines are colored separately: the override colors only the
 * first subtitle, and setSubtitle2Color colors the second.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.ColorStateList;

public class GOListViewCellNotification extends GOListViewCellAccessorized {

    public GOListViewCellNotification(Context context) {
        super(context);
    }

    @Override
    public void setSubtitleColor(ColorStateList colorStateList) {
        if (mSubtitleView != null) {
            mSubtitleView.setTextColor(colorStateList);
        }
    }

    public void setSubtitle2Color(ColorStateList colorStateList) {
        if (mSubtitle2View != null) {
            mSubtitle2View.setTextColor(colorStateList);
        }
    }
}
