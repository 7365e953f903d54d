/*
 * Base multi-fragment activity that forwards every permission result to PermissionHelper after the
 * framework has handled it. @CallSuper requires subclasses that override the callback to call
 * super, so the forwarding is kept.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 *  Base activity class for event activity
 */
public abstract class GOFragmentActivity extends GCFragmentActivity implements GOBaseActivity {

	@Override
	@CallSuper
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns null at this level for any class and arguments.
	 */
	@Override
	public Fragment replaceFragment(Class<? extends GOFragment> fragClass, Bundle arguments) {
		return null;
	}
}
