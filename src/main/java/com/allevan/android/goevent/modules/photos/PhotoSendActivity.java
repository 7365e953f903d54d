package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.util.Locale;

/**
 * Upload form for a photo just taken: the photo, its title and its author. Both are required. The
 * terms of use are shown before the upload, which PhotoSendService then makes in the background.
 */
public class PhotoSendActivity extends GOFragmentActivity implements View.OnClickListener {

	public static final String EXTRA_ALBUM_TITLE = "com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE";
	/** The album's goevent id (String); empty when the photo belongs to no album. */
	public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
	public static final String EXTRA_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH";
	/** Whether this screen tells the user the upload started; the photos list tells it itself. */
	public static final String EXTRA_SHOW_TOAST = "com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST";

	/** Request code of the terms of use screen. */
	private static final int REQUEST_TERMS_OF_USE = 0xFEFD;

	private EditText titleEdit;
	private EditText authorEdit;

	private String albumId;
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_send);

		final GOTextManager txtMgr = GOTextManager.from(this);
		final GOColorManager colorManager = GOColorManager.from(this);

		albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);
		photoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);

		setTitle(txtMgr.getString(102407));

		// A reduced copy is enough for the preview; the file itself is what gets uploaded.
		ImageView imageView = findViewById(R.id.photo_send_image);
		if (photoPath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			Bitmap preview = BitmapFactory.decodeFile(photoPath, options);
			if (preview != null) {
				imageView.setImageBitmap(preview);
			}
		}

		TextView albumView = findViewById(R.id.photo_send_album);
		albumView.setTextColor(colorManager.getColor("text"));
		albumView.setText(String.format(Locale.US, "%s %s", txtMgr.getString(102411),
				getIntent().getStringExtra(EXTRA_ALBUM_TITLE) == null ? "" : getIntent().getStringExtra(EXTRA_ALBUM_TITLE)));

		titleEdit = findViewById(R.id.photo_send_title);
		titleEdit.setHint(txtMgr.getString(102408));
		titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GOWebServiceUtils.PICTURE_TITLE_MAX_LENGTH)});

		authorEdit = findViewById(R.id.photo_send_author);
		authorEdit.setHint(txtMgr.getString(102409));
		authorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GOWebServiceUtils.PICTURE_AUTHOR_MAX_LENGTH)});

		Button sendButton = findViewById(R.id.photo_send_button);
		sendButton.setText(txtMgr.getString(100));
		sendButton.setTextColor(colorManager.getButtonTextColorStateList());
		GCViewUtils.setBackground(sendButton, colorManager.getButtonBackgroundRectDrawable(true));
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Title and author are both required by the photo service.
		if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) || TextUtils.isEmpty(authorEdit.getText().toString().trim())) {
			GCToastUtils.showShortToast(this, GOTextManager.from(this).getString(102412), "ERROR_DEFAULT");
			return;
		}

		// The upload starts only once the terms of use are accepted, in onActivityResult.
		Bundle args = new Bundle();
		args.putString(TermsOfUseFragment.ARGS_ALBUMS_ID, albumId);
		args.putString(TermsOfUseFragment.ARGS_CONTENT, GOTextManager.from(this).getString(105100));
		startActivityForResult(FeatureHelper.createModalFragmentActivity(this, TermsOfUseFragment.class, args), REQUEST_TERMS_OF_USE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refused terms leave the form as it is.
		if (requestCode == REQUEST_TERMS_OF_USE && resultCode == RESULT_OK) {
			sendPhoto();
		}
	}

	private void sendPhoto() {
		Intent send = new Intent(this, PhotoSendService.class);
		send.putExtra(PhotoSendService.EXTRA_PHOTO_PATH, photoPath);
		send.putExtra(PhotoSendService.EXTRA_ALBUM_ID, albumId);
		send.putExtra(PhotoSendService.EXTRA_PHOTO_TITLE, titleEdit.getText().toString().trim());
		send.putExtra(PhotoSendService.EXTRA_PHOTO_COPYRIGHT, authorEdit.getText().toString().trim());
		startService(send);

		if (getIntent().getBooleanExtra(EXTRA_SHOW_TOAST, false)) {
			GCToastUtils.showShortToast(this, GOTextManager.from(this).getString(121), "DEFAULT_BACKGROUND");
		}

		finish();
	}

	@Override
	public String getMetricsViewName() {
		return String.format(Locale.US, "/media/album/%s/post", albumId);
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}
}
