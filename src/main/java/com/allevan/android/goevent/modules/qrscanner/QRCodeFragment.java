/*
 * Shows a description as web content above a styled scan button, and turns a camera scan into an
 * opened link. Tapping the button first asks for camera permission, then checks for a camera and
 * either starts CaptureActivity for a result or shows an alert. The result returns through
 * onActivityResult, which opens http and https contents with an ACTION_VIEW intent and shows an
 * error toast for anything else. Metrics views and a scan event are sent along this path.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCCameraUtils;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

/**
 * QR Code Scanner Fragment.
 */
public class QRCodeFragment extends WebContentFragment {

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container the fragment returns no view, so none of the setup below
        // runs.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.qrcode, container, false);

        StatefulView statefulView = view.findViewById(com.allevan.summertime.R.id.stateful_view);
        WebView webView = view.findViewById(com.allevan.summertime.R.id.web_view);

        // The web view starts hidden while the stateful view shows its loading text; the view's
        // page handling goes through LocalContentViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        webView.setWebViewClient(new LocalContentViewClient());
        statefulView.setLoadingText(GOTextManager.from(getContext()).getString(110));
        statefulView.setState(StatefulView.STATE_LOADING);

        Button scanButton = view.findViewById(R.id.btn_qrcode_scan);
        // Only the left slot of the compound drawables is set, so the scan icon sits before the
        // button text.
        scanButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("qrcode_scan"),
                null,
                null,
                null);
        scanButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(scanButton,GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        scanButton.setText(GOTextManager.from(getContext()).getString(103700));

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launch path runs inside the permission listener, so nothing is started until
                // the camera permission check calls onRequestPermissions.
                PermissionHelper.with(getActivity()).checkCameraPermission(
                        new PermissionHelper.SimpleRequestPermissionListener() {
                            @Override
                            public void onRequestPermissions() {
                                // When the camera check passes, a capture view is recorded and
                                // CaptureActivity is started with request code 0, which
                                // onActivityResult matches; otherwise an alert explains that
                                // scanning is not possible.
                                if (GCCameraUtils.checkCameraAvailable(0)) {
                                    try {
                                        GOMetricsManager.from(getContext()).sendView("/qrcode/capture");
                                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                        startActivityForResult(intent, 0);
                                    } catch (ActivityNotFoundException anfe) {
                                    }
                                } else
                                {
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    };

                                    GOTextManager textManager = GOTextManager.from(getActivity());
                                    // The alert cannot be cancelled by tapping outside, so the
                                    // user must press the single neutral button, whose listener
                                    // only dismisses it.
                                    new AlertDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(textManager.getString(112))
                                            .setMessage(textManager.getString(106105))
                                            .setNeutralButton(textManager.getString(100), listener)
                                            .show();
                                }
                            }
                        }
                );

            }
        });


        // The description string is passed to GCHtmlUtils together with this fragment, the
        // WebContentFragment used for preparing the web content.
        String description = GOTextManager.from(getContext()).getString(103701);
        GCHtmlUtils.startPreparingWebContent(this.getContext(), description, this);

		return view;
	}

    /** Handles the result of the QR code capture */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 0 with RESULT_OK is handled; a cancelled scan or another request code
        // is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            String contents = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");

            if (contents.startsWith("http:") || contents.startsWith("https:")) {
                // Locale.US keeps the formatting independent of the device language; the path
                // becomes "/external/" followed by the encoded URL.
                String metricsPath = String.format(Locale.US,
                        "/external/%s", GOMetricsManager.encodeUrlTheMetricsWay(contents));
                GOMetricsManager.from(getContext()).sendView(metricsPath);

                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contents));

                // If no installed app can handle the VIEW intent, the user gets the same error
                // toast as for non-web content.
                try {
                    this.startActivity(launchIntent);
                } catch (ActivityNotFoundException anfe) {
                    showScanError();
                }
            }
            else
            {
                showScanError();
            }
            // The scan event is sent for every successful scan, including ones that ended in an
            // error toast, with the raw scanned contents as its label.
            GOMetricsManager.from(getActivity()).sendEvent("entertainment_qrcode", "scan", contents, null);
        }

    }

    /**
     * Shows a short toast with the scan-failure text; used both for contents that are not web
     * links and for links nothing can open.
     */
    private void showScanError() {
        GOTextManager textManager = GOTextManager.from(getContext());
        GCToastUtils.showShortToast(this.getContext(),
                textManager.getString(103702),
                "ERROR_DEFAULT");
    }

    /**
     * The name of this screen for metrics; the capture step reports its own "/qrcode/capture" view
     * separately.
     */
    @Override
    public String getMetricsViewName() {
        return "/qrcode";
    }
}
