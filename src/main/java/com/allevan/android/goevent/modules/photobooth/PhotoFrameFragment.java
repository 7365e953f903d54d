/*
 * Photo frame entry screen with two identically styled buttons. The take button checks camera
 * permission and then opens PhotoFrameTakeActivity as a modal. The gallery button opens
 * PhotosListFragment with fixed album extras. Colors come from GOColorManager and labels from
 * GOTextManager text ids. onClick tells the buttons apart by comparing the view with the fields
 * set in onCreateView.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photos.PhotosListFragment;

public class PhotoFrameFragment extends GOFragment implements View.OnClickListener {

	private Button takeButton;
	private Button galleryButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to the container here; the fragment framework attaches the
		// returned view.
		View v = inflater.inflate(R.layout.photoframe, container, false);
		
		GOTextManager t = GOTextManager.from(getActivity());
		
		// Take picture
		takeButton = v.findViewById(R.id.btn_take_picture);
		// Sets the left icon from a named drawable, with two named color keys passed for tinting.
		takeButton.setCompoundDrawablesWithIntrinsicBounds(
			new AutoColorDrawable(
				getContext(), 
				"photoframe_take_picture", 
				"button_text_pressed",
				"button_text"),
			null, null, null);
		takeButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        // GCViewUtils applies the shared rectangular button background.
        GCViewUtils.setBackground(
                takeButton,
                GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

		// The label comes from a text id rather than a string resource.
		takeButton.setText(t.getString(106000));
		takeButton.setOnClickListener(this);
		
		// See gallery
		galleryButton = v.findViewById(R.id.btn_see_gallery);
		galleryButton.setCompoundDrawablesWithIntrinsicBounds(
			new AutoColorDrawable(
				getContext(), 
				"photoframe_see_gallery", 
				"button_text_pressed",
				"button_text"),
			null, null, null);
		galleryButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(
                galleryButton,
                GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

		galleryButton.setText(t.getString(106001));
		galleryButton.setOnClickListener(this);

		return v;
	}
	
	@Override
	public void onClick(View v) {
		// Compares identity against the stored buttons, so any other view passed in does nothing.
		if (v == takeButton) {
			letTakePicture();
		} else if (v == galleryButton) {
			displayGallery();
		}
	}
	
	private void displayGallery() {
		// Uses the same text id that PhotoFrameShareActivity uses for its album title, so both
		// screens name the album the same way.
		String albumName = GOTextManager.from(getActivity()).getString(102100);
		
		// Photoframe gallery
		Bundle extras = new Bundle();
		extras.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumName);
		// Album id 0 with an empty event id and uploads disabled selects the local photo frame
		// album in PhotosListFragment.
		extras.putInt("com.allevan.android.goevent.extra.ALBUM_ID", 0);
		extras.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", "");
		extras.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", false);
		
		startFragment(this, PhotosListFragment.class, extras);
	}

	private void letTakePicture() {
        PermissionHelper.with(getActivity())
                .checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {
                    @Override
                    public void onRequestPermissions() {
                        // The activity starts only inside the permission callback, so nothing
                        // opens unless the helper calls it.
                        Intent intent = new Intent(getActivity(), PhotoFrameTakeActivity.class);
                        // Asks the framework to present the capture screen as a modal.
                        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                        startActivity(intent);
                    }
                });
	}

	@Override
	public String getMetricsViewName() {
		// The share screen reports under a child path of this one.
		return "/media/photoframe";
	}
}
