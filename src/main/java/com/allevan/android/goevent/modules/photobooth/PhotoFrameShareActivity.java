/*
 * Shows a finished photo frame and lets the user share it. The image path arrives in
 * EXTRA_PHOTO_FRAME and is shown in the preview. The share button builds an image/jpeg ACTION_SEND
 * intent with localized subject, body and file stream. It opens a GOIntentChooser dialog that also
 * lists an in-app entry leading to PhotoSendActivity. The dialog field always holds the chooser on
 * screen: onClick replaces it, the dismiss listener clears it, and onDestroy closes it.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;

import java.io.File;

/**
 * Activity to allow the user to share the photo frame.
 */
public class PhotoFrameShareActivity extends GOFragmentActivity implements View.OnClickListener {

	/** The path to the picture to share (String) */
	public static final String EXTRA_PHOTO_FRAME = "com.allevan.android.goevent.EXTRA_PHOTO_FRAME";
	
	/** Current share dialog */
	private AlertDialog dialog;
	
	/** Listener to clear the dialog if dismissed */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Clearing the field keeps onClick and onDestroy from dismissing a dialog that is
			// already closed.
			PhotoFrameShareActivity.this.dialog = null;
		}
	};

	/** Photo that was taken **/
	private String photoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoframe_share);
		
		// Share
		ImageView shareButton = findViewById(R.id.btn_share);
		shareButton.setImageDrawable(
			new AutoColorDrawable(this, "photoframe_share"));
		shareButton.setOnClickListener(this);
		
		// Without this extra there is no preview, and onClick returns at once.
		photoPath = getIntent().getStringExtra(EXTRA_PHOTO_FRAME);
		
		if (photoPath != null) {
			// decodeFile returns null for an unreadable file, which leaves the view empty.
			Bitmap photoframe = BitmapFactory.decodeFile(photoPath);
			ImageView view = findViewById(R.id.photo_frame); 
		    view.setImageBitmap(photoframe);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			// Closes the open chooser before the activity goes away.
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (photoPath == null) { return; }
		GOTextManager textManager = GOTextManager.from(this);
		
		String applicationUrl = GOAppInfo.INSTANCE.getApplicationUrl(this);
		String projectName =  GOAppInfo.INSTANCE.getProjectName(this);
		
		// Intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		
		// Data
		String subject = textManager.getUSString(102404, projectName);
		// Both strings are formatted with the project name, and the body also includes the
		// application URL.
		String messageBody = textManager.getUSString(102406, projectName, applicationUrl);		
		
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, messageBody);
		// Shares the photo as a file URI built from the same path the preview used.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
		
		// Closes any earlier chooser so that repeated taps do not stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		
		GOIntentChooser chooser = new GOIntentChooser(this, intent, "share_media", getMetricsViewName());
		
		// Adds this app as its own chooser entry. The icon is looked up by resource name, and the
		// entry's intent is the in-app photo send screen.
		chooser.addIncluded(new GOActivityResolveInfo.Builder()
				.setName(getResources().getString(R.string.app_name))
				.setForceMetricsName("gomanager")
				.setSubtitle(textManager.getString(102402))
				.setIcon(getResources().getDrawable(
						getResources().getIdentifier("ic_launcher", "mipmap", getPackageName())))
				.setIntent(createPhotoSendIntent())
				.create());
		
		dialog = chooser.createDialog(this);
		// The dismiss listener is attached before show so that every way of closing the dialog
		// clears the field.
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}
	
	/**
	 * Creates a new photo send intent.
	 * @return The created intent.
	 */
	private Intent createPhotoSendIntent() {
		// Targets PhotoSendActivity with the same album title text id as PhotoFrameFragment and
		// the photo path, presented as a modal with a toast requested.
		Intent send = new Intent(this, PhotoSendActivity.class);
		
		GOTextManager t = GOTextManager.from(this);
		
		String albumName = t.getString(102100);
		send.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumName);
		// Unlike the gallery extras in PhotoFrameFragment, the album id is passed here as an empty
		// string.
		send.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", "");
		send.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", photoPath);
		send.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", true);
		
		send.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
		
		return send;
	}

	@Override
	public String getMetricsViewName() {
		return "/media/photoframe/share";
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}
	
}
