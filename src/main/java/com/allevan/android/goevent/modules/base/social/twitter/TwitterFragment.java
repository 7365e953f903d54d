/*
 * Shows the configured Twitter address in the WebView from WebContentFragment, setting a white
 * background and the StatefulView error image on the base layout, with the address read from the
 * twitter_url config entry and cached on first use. Unlike the other social fragments it keeps the
 * base WebViewClient and the default stateful texts.
 */
package com.allevan.android.goevent.modules.base.social.twitter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.summertime.R;

/**
 * This fragment is set in list mode and displays tweets from the official twitter account of the event.
 * This fragment is derived from the Config properties :
 * - twitter_url
 * 
 */

public class TwitterFragment extends WebContentFragment {
	private String cachedUrl = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Guards against the base class returning no view; a null is then passed on unchanged.
		if (null != view) {
			WebView webView = view.findViewById(R.id.web_view);
			GOColorManager colorManager = GOColorManager.from(getContext());
			webView.setBackgroundColor(colorManager.getColor("white"));

			StatefulView statefulView = view.findViewById(R.id.stateful_view);
			statefulView.setErrorImageResource("design_general_empty");
		}
		return view;
	}


	@Override
	protected String getWebUrl() {
		// The first call needs an attached activity; later calls reuse cachedUrl.
		if (null == cachedUrl) {
			final GOConfigManager configManager = GOConfigManager.from(getActivity().getApplicationContext());
			cachedUrl = configManager.getString("twitter_url");
		}

		return cachedUrl;
	}

	@Override
	public String getMetricsViewName() {
		return "/social/twitter/list";
	}
}
