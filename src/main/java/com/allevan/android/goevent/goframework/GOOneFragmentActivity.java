/*
 * Single-fragment host activity that, like GOFragmentActivity, forwards permission results to
 * PermissionHelper and opts out of view metrics by reporting NO_ANALYTICS.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * GOEvent Base Fragment Activity
 */
public class GOOneFragmentActivity extends GCOneFragmentActivity implements GOBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The framework handler runs before PermissionHelper sees the result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public String getMetricsViewName() {
		return "NO_ANALYTICS";
	}
}
