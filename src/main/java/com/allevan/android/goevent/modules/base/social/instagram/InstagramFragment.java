package com.allevan.android.goevent.modules.base.social.instagram;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.summertime.R;

import java.net.URISyntaxException;

/**
 * This fragment is set in page mode and displays the official instagram page of the event.
 * This fragment is derived from the Config properties :
 * - instagram_url
 * 
 */

public class InstagramFragment extends WebContentFragment {
	/**
	 * Log tag is the simple name of the nested Config_Android.Features.Instagram class.
	 */
	private static final String TAG = Config_Android.Features.Instagram.class.getSimpleName();
	private String cachedUrl;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Avoids the refresh when rotating the tablet.
		setRetainInstance(true);

		GOTextManager textManager = GOTextManager.from(getActivity().getApplicationContext());
		StatefulView statefulView = view.findViewById(R.id.stateful_view);
		statefulView.setLoadingText(textManager.getString(110));
		statefulView.setErrorTitle(textManager.getString(112));
		statefulView.setErrorSubtitle(textManager.getString(50702));
		statefulView.setErrorImageResource("design_general_empty");

		WebView webView = view.findViewById(R.id.web_view);
		GOColorManager colorManager = GOColorManager.from(getContext());
		webView.setBackgroundColor(colorManager.getColor("white"));

		return view;
	}

	@Override
	protected String getWebUrl() {
		// Needs getActivity() to be non-null on the first call; afterwards the cached value is
		// returned.
		if (null == cachedUrl) {
			GOConfigManager configManager = GOConfigManager.from(getActivity().getApplicationContext());
			cachedUrl = configManager.getString("instagram_url");
		}
		return cachedUrl;
	}

	@Override
	protected WebViewClient getWebContentViewClient() {
		return new FacebookContentViewClient();
	}

	protected class FacebookContentViewClient extends WebContentViewClient {

		protected FacebookContentViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			/*
			 * All Instagram links are opened inside this webview, intent links in the Instagram app.
			 */
			if (url.contains("instagram.com") || url.contains("statigr.am")) {
				if (url.startsWith("intent://")) {
					try {
						Context context = view.getContext();
						Intent intent = new Intent();
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						if (intent != null) {
							view.stopLoading();

							// Only let web links reach browsable activities
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							// Clearing component and selector makes resolution go through action,
							// data and categories, so the URI cannot name a specific activity.
							intent.setComponent(null);
							intent.setSelector(null);

							PackageManager packageManager = context.getPackageManager();
							// MATCH_DEFAULT_ONLY limits the match to activities with the DEFAULT
							// category, which startActivity also needs for implicit intents.
							ResolveInfo info = packageManager.resolveActivity(intent,
									PackageManager.MATCH_DEFAULT_ONLY);
							if (info != null) {
								context.startActivity(intent);
								return true;
							} else {
								// No matching app: false lets the WebView handle the URL itself.
								return false;
							}
						}
					} catch (URISyntaxException e) {
						Log.e(TAG, "Unable to open instagram app");
					}
				}
				// Plain Instagram links, and intent links whose parsing failed, load inside the
				// WebView.
				return false;

			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public String getMetricsViewName() {
		return "/social/instagram/page";
	}
}
