/*
 * Shows the items of a GOFilterList, taken from the fragment arguments, in a RecyclerView, and
 * finishes its activity when a row is tapped. Each row shows the item's image, or else a colored
 * dot unless ARGS_NO_COLOR_VIEW is set, followed by the item text. The row whose item matches the
 * list's current item by id is drawn bold with a checkmark. A tap stores that item as the current
 * item and returns the whole list under ARGS_FILTER_LIST with RESULT_OK. A null entry is drawn
 * with a text from GOTextManager and a transparent dot.
 */
package com.allevan.android.goevent.goframework.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.recycler.CellDividerItemDecoration;

import java.util.List;

/**
 * This fragment displays a list of the filter items and returns the filter list, with the
 * selected item set, as the activity result. You have to specify a filterList
 */
public class GOFilterPickerFragment extends GOFragment {

    /* Arguments */

    public static final String ARGS_FILTER_LIST = "com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST";
    /**
     * Optional boolean argument. When true, rows without an image show no colored dot.
     */
    public static final String ARGS_NO_COLOR_VIEW = "com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW";

    public static final int REQUEST_CODE_FILTER_SELECTOR = 99;

    /**
     * Read once in onCreateView and used by every row bind.
     */
    private boolean noColorView;

    /**
     * Shared with the adapter: rows read its current item to mark the selection, and a tap writes
     * the new selection into it.
     */
    private GOFilterList filterList;

    public GOFilterPickerFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Get extras */

        filterList = (GOFilterList) getArguments().getSerializable(ARGS_FILTER_LIST);
        noColorView = getArguments().getBoolean(ARGS_NO_COLOR_VIEW, false);

        /* Create list */

        RecyclerView vg = new RecyclerView(getActivity());
        // Fixed size is appropriate because the list fills its parent, so its own size never
        // depends on its content.
        vg.setHasFixedSize(true);
        vg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vg.setLayoutManager(new LinearLayoutManager(getContext()));
        vg.addItemDecoration(new CellDividerItemDecoration(getContext()));

        // The adapter holds the list from filterList, so each adapter position maps directly to a
        // filterList item.
        FilterAdapter filterAdapter = new FilterAdapter(filterList.getItems());
        vg.setAdapter(filterAdapter);

        /* Set fragment title */

        getActivity().setTitle(filterList.getLongTitle());

        ((TextView) getMenuBar().getCenterView()).setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("menubar_global"));

        /* Others */

        displayDefaultLogoInMenubar = false;

        return vg;
    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        /**
         * Entries may be null; setTagItem draws a null entry as a special row.
         */
        private List<? extends GOFilterPickerItem> items;

        public FilterAdapter(List<? extends GOFilterPickerItem> items) {
            this.items = items;
        }

        @Override
        public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.go_filter_picker_item, parent, false);

            rowView.setClickable(true);
            // The row is transparent normally and uses the list_cell_pressed color while pressed.
            GCViewUtils.setBackground(rowView, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));

            FilterAdapter.ViewHolder vh = new FilterAdapter.ViewHolder(rowView);

            return vh;
        }

        @Override
        public void onBindViewHolder(FilterAdapter.ViewHolder holder, int position) {
            // All per-row drawing happens in setTagItem, which resets every view it touches, so
            // recycled holders carry nothing over.
            holder.setTagItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's three child views once and wires the click that returns the result.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public View colorView;
            public TextView textView;
            public ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);

                colorView = itemView.findViewById(R.id.go_filter_picker_color);
                // mutate() gives this row its own copy of the background drawable, so setColor in
                // setTagItem does not tint every row sharing the drawable inflated from the
                // layout.
                colorView.getBackground().mutate();
                textView = itemView.findViewById(R.id.go_filter_picker_text);
                textView.setTextColor(GOColorManager.from(getContext()).getColorStateList("text"));

                imageView = itemView.findViewById(R.id.go_filter_picker_image);
                Drawable drawable = GOFilterPickerFragment.this.getResources().getDrawable(R.drawable.round_shape);
                GCViewUtils.setBackground(imageView, drawable);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent extras = new Intent();
                        // getAdapterPosition gives the holder's position at click time rather than
                        // the position it was bound at.
                        GOFilterPickerItem filterPickerItem = items.get(getAdapterPosition());
                        // Writes into the shared filterList, so the list sent back carries the
                        // selection.
                        filterList.setCurrentItem(filterPickerItem);

                        // The key used for the fragment argument is reused as the key of the
                        // result extra.
                        extras.putExtra(ARGS_FILTER_LIST, filterList);
                        // The result has to be set before finish() so that the caller receives
                        // RESULT_OK together with the list.
                        getActivity().setResult(Activity.RESULT_OK, extras);
                        getActivity().finish();
                    }
                });
            }

            public void setTagItem(GOFilterPickerItem filterPickerItem) {

                // Both views are hidden first so that a recycled row never keeps the previous
                // item's image or dot.
                imageView.setVisibility(View.GONE);
                colorView.setVisibility(View.GONE);

                /* Set Color or Image */

                if (filterPickerItem != null) {

                    // An image takes priority over the dot. The dot's color is still set below,
                    // but the dot is visible only when there is no image and noColorView is false.
                    if (filterPickerItem.getImageDrawable(getContext()) != null) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(filterPickerItem.getImageDrawable(getContext()));
                    } else {
                        colorView.setVisibility((!noColorView) ? View.VISIBLE : View.GONE);
                    }

                    textView.setText(filterPickerItem.getText());
                    ((GradientDrawable) colorView.getBackground()).setColor(filterPickerItem.getColor());
                } else {
                    textView.setText(GOTextManager.from(getContext()).getString(51300));
                    colorView.setVisibility((!noColorView) ? View.VISIBLE : View.GONE);
                    ((GradientDrawable) colorView.getBackground()).setColor(Color.TRANSPARENT);
                }

                /* Select item */

                if ((filterPickerItem == null && filterList.getCurrentItem() == null)
                        || (filterPickerItem != null && filterList.getCurrentItem() != null && filterList.getCurrentItem().getId() == filterPickerItem.getId())) {
                    // Reached when the row item and the current item are both null, or both
                    // non-null with equal getId() values; object identity is not compared.
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, GOImageManager.from(getContext()).getImageDrawable("filterpicker_checkmark"), null);
                    // Index 2 of the compound drawables is the right drawable set on the line
                    // above; it is tinted with the list_cell_text color.
                    textView.getCompoundDrawables()[2].setColorFilter(GOColorManager.from(getContext()).getColor("list_cell_text"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Removes the checkmark and restores normal weight, undoing a selected style
                    // left on a recycled holder.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
                }
            }
        }
    }
}
