/*
 * Lets the user pick a friend to show on the map and set sharing options, after guiding them to
 * enable location and log in to Facebook. onCreateView binds the views, creates a
 * FriendsFinderPickerPresenter and registers it with FriendsFinderManager. initView then wires
 * every control. From there the presenter drives the screen through updatePopupViews,
 * updateFriendsList and updateSharePositionCheckbox. While location or Facebook is missing, a
 * settings panel is shown; once both are ready, a friends list with two header checkboxes replaces
 * it. Each user choice is written to the host activity's result intent, and the presenter is
 * unregistered in onDestroy.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.adapters.FriendsFinderListAdapter;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPickerPresenter;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.io.Serializable;
import java.util.List;

public class FriendsFinderPickerFragment extends GOFragment {

    public static final int REQUEST_CODE_FRIENDS_FILTER_SELECTOR = 100;
    /**
     * Result extra keys; ARGS_FRIENDS_LIST and ARGS_FRIENDS_VISIBLE are also read from the
     * fragment arguments in onCreateView.
     */
    public static final String ARGS_SHOW_FRIENDS = "args_should_to_hide_friends";
    public static final String ARGS_POS_SHARE_CHANGED = "args_pos_share_changed";
    public static final String ARGS_SELECTED_FRIEND = "args_selected_friend";
    public static final String ARGS_FRIENDS_LIST = "args_friends_list";
    public static final String ARGS_FRIENDS_VISIBLE = "args_friends_visible";

    private FriendsFinderPickerPresenter presenter;
    private TextView headerText;
    private View settingsView;
    private Button locationButton;
    private TextView locationInstruction;
    private TextView locationInstructionLink;
    private TextView facebookInstruction;
    private Button facebookButton;
    private TextView facebookExplanation;
    private ListView friendsList;
    private LinearLayout shareHeader;
    private CheckBox shareHeaderCheck;
    private LinearLayout friendsHeader;
    private CheckBox friendsHeaderCheck;
    private TextView emptyText;
    private AdapterView.OnItemClickListener itemClickListener;
    private FriendsFinderListAdapter friendsAdapter;
    private PermissionHelper.RequestPermissionListener permissionListener;

    /**
     * Read once from the arguments to seed the visibility checkbox; friendsVisible then follows
     * the checkbox.
     */
    private boolean friendsVisibleInitially;
    private boolean friendsVisible;
    /**
     * These four fields are the state copied into the result intent each time setResultAndFinish
     * runs.
     */
    private boolean positionSharing;
    private Friend selectedFriend;
    private List<Friend> friends;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.friends_finder_picker_layout, container, false);
        headerText = v.findViewById(R.id.ff_picker_header_text);
        settingsView = v.findViewById(R.id.ff_picker_settings);
        locationButton = v.findViewById(R.id.ff_picker_location_button);
        locationInstruction = v.findViewById(R.id.ff_picker_location_instruction);
        locationInstructionLink = v.findViewById(R.id.ff_picker_location_instruction_link);
        facebookInstruction = v.findViewById(R.id.ff_picker_fb_instruction);
        facebookButton = v.findViewById(R.id.ff_picker_fb_button);
        facebookExplanation = v.findViewById(R.id.ff_picker_fb_explanation);
        friendsList = v.findViewById(R.id.ff_picker_friends_list);

        // The presenter must exist before initView, whose listeners call into it. It is registered
        // so manager events reach it until onDestroy removes it.
        presenter = new FriendsFinderPickerPresenter(this);
        FriendsFinderManager.from(getContext()).addListener(presenter);
        friendsVisibleInitially = getArguments().getBoolean(ARGS_FRIENDS_VISIBLE);
        friendsVisible = friendsVisibleInitially;
        positionSharing = presenter.isPostionSharingActivated();
        // Unchecked cast of the serialized list. A missing argument leaves friends null, which the
        // item click handler and updateFriendsList both check.
        friends = (List<Friend>) getArguments().getSerializable(ARGS_FRIENDS_LIST);

        getActivity().setTitle(GOTextManager.from(getContext()).getString(106501));
        ((TextView) getMenuBar().getCenterView()).setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("menubar_global"));

        // Runs after all findViewById calls because initView styles those fields directly.
        initView(presenter);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getActivity() != null && !(getActivity() instanceof MainMobileActivity))
            GOFacebook.from(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    public void initView(FriendsFinderPickerPresenter presenter) {
        // The listeners below capture this parameter; onCreateView passes the same instance it
        // created.
        this.presenter = presenter;

        GOTextManager textManager = GOTextManager.from(getActivity());
        GOColorManager colorManager = GOColorManager.from(getActivity());
        GOImageManager imageManager = GOImageManager.from(getActivity());
        headerText.setText(textManager.getString(106513));
        headerText.setTextColor(colorManager.getColor("text"));

        //LOCATION
        GCViewUtils.setBackground(locationButton, colorManager
                .getButtonBackgroundRoundedRectDrawable(
                        R.dimen.friends_finder_onboard_cta_button_corner_radius));
        locationButton.setText(textManager.getString(106509));
        locationButton.setTextColor(colorManager.getButtonTextColorStateList());
        Drawable gpsDrawable = imageManager.getDesignDrawable("friend_finder_gps");
        locationButton.setCompoundDrawablesWithIntrinsicBounds(gpsDrawable, null, null, null);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location-source settings. onResume re-runs updateViewState when
                // the user returns, so the panel reflects the new state.
                Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(locationSettings);
            }
        });

        //LOCATION INSTRUCTION
        locationInstruction.setText(textManager.getString(106502));
        locationInstruction.setTextColor(colorManager.getColor("text"));
        // ORs in the underline flag so existing paint flags are kept while the text is styled as a
        // link.
        locationInstructionLink.setPaintFlags(locationInstructionLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        locationInstructionLink.setText((textManager.getString(106504)));
        locationInstructionLink.setClickable(true);
        locationInstructionLink.setTextColor(colorManager.getColor("text"));
        permissionListener = new PermissionHelper.RequestPermissionListener() {

            // Three states: null before any refusal, true after an explanation was requested,
            // false otherwise.
            Boolean explanationShown;

            @Override
            public void onRequestPermissionsGranted(int reqCode, String[] permissionsArray, int[] grantResults) {
                presenter.updateViewState();
            }

            @Override
            public void onRequestPermissionsRefused(int reqCode, String[] permissionsArray, int[] grantResults) {
                presenter.updateViewState();

                // if the user said no and didn't see the explanations, relay the request to the android
                // settings of the app
                Intent intent = new Intent();
                // Trace: the first refusal finds null and only resets the flag to false. A later
                // refusal with no explanation in between finds false and opens the app's details
                // settings. If moreExplanationsNeeded ran first, the flag is true, no redirect
                // happens, and it is reset to false.
                if (explanationShown != null && !explanationShown) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                }

                // reset to "explanations not shown" default
                explanationShown = false;
            }

            @Override
            public void moreExplanationsNeeded(String permission, int reqCode) {
                explanationShown = true;
                // Re-issues the request directly for the one permission after recording that an
                // explanation step happened.
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, reqCode);
            }
        };
        locationInstructionLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome reaches the shared permissionListener, whose granted and refused
                // paths both refresh the view state.
                PermissionHelper.with(getActivity()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener);
            }
        });

        //FB INSTRUCTION
        facebookInstruction.setTextColor(colorManager.getColor("text"));
        facebookInstruction.setText(textManager.getString(106503));
        GCViewUtils.setBackground(facebookButton, colorManager
                        .getButtonBackgroundDrawable(
                                "facebook",
                                "facebook_alt",
                                "facebook_alt",
                                "facebook_alt",
                                0,
                                R.dimen.friends_finder_onboard_cta_button_corner_radius));
        Drawable fbLogoDrawable = imageManager.getDesignDrawable("friends_finder_facebook_login_bigbutton");
        facebookButton.setCompoundDrawablesWithIntrinsicBounds(fbLogoDrawable, null, null, null);
        facebookButton.setTextColor(colorManager.getColorStateList("white"));
        facebookButton.setText(textManager.getString(106503));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.facebookLogin();
            }
        });
        facebookExplanation.setText(textManager.getString(106516));
        facebookExplanation.setTextColor(colorManager.getColor("text"));

        final float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with +0.5 rounding. At density 2.0, 16dp gives (int) 32.5 = 32 px
        // and 8dp gives 16 px; at 1.5, 16dp gives 24 px.
        int paddingLeftRightInPixels = (int) (16f * density + 0.5f);
        int paddingTopBottomInPixels = (int) (8f * density + 0.5f);

        //EMPTY VIEW INITIALIZATION
        emptyText = new TextView(getActivity());
        emptyText.setPadding(paddingLeftRightInPixels, paddingTopBottomInPixels, paddingLeftRightInPixels, paddingTopBottomInPixels);
        emptyText.setText(textManager.getString(106526));
        emptyText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyText.setTypeface(emptyText.getTypeface(), Typeface.BOLD);
        emptyText.setTextColor(colorManager.getColorStateList("text"));

        //ADAPTER INITIALIZATION
        friendsAdapter = new FriendsFinderListAdapter(getActivity(), friends, emptyText);

        //ON ITEM CLICK LISTENER
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Example: with both headers added, position 2 maps to friends index 0, and
                // positions 0 and 1 give negative indexes.
                int index = position - friendsList.getHeaderViewsCount();
                if (friends != null && index >= 0) {
                    // Subtracts the current header count, since header views occupy the first
                    // list positions and taps on them select no friend.
                    selectedFriend = friends.get(index);
                    // notify activity result
                    setResultAndFinish();
                    // The result is stored first, then the activity is finished so the caller
                    // receives the chosen friend.
                    getActivity().finish();
                }
            }
        };
        friendsList.setOnItemClickListener(itemClickListener);


        //SHARE POSITION CHECKBOX INITIALIZATION
        shareHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.friends_finder_picker_header_view, null);
        // Both headers inflate the same layout and use a brightness-shifted variant of the general
        // background.
        shareHeader.setBackgroundColor(colorManager.getAlternateColorWithBrightnessOffset("application_general_background", 0.05f, 0.3f));
        shareHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shareHeaderCheck = shareHeader.findViewById(R.id.ff_picker_header_check);
        shareHeaderCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The presenter updates sharing and the view state before positionSharing changes
                // and the result is written. Programmatic setChecked calls from updatePopupViews
                // or updateSharePositionCheckbox also land here whenever they change the checked
                // state.
                presenter.changePositionSharing(isChecked);
                presenter.updateViewState();
                positionSharing = isChecked;
                setResultAndFinish();
            }
        });
        TextView shareCheckboxTitle = shareHeader.findViewById(R.id.ff_picker_header_text);
        shareCheckboxTitle.setText(textManager.getString(106525));
        shareCheckboxTitle.setTextColor(colorManager.getColorStateList("text"));

        //FRIENDS VISIBILITY CHECKBOX INITIALIZATION
        friendsHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.friends_finder_picker_header_view, null);
        friendsHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        friendsHeader.setBackgroundColor(colorManager.getAlternateColorWithBrightnessOffset("application_general_background", 0.05f, 0.3f));
        TextView ppCheckboxTitle = friendsHeader.findViewById(R.id.ff_picker_header_text);
        ppCheckboxTitle.setTextColor(colorManager.getColorStateList("text"));
        ppCheckboxTitle.setText(textManager.getString(106537));
        friendsHeaderCheck = friendsHeader.findViewById(R.id.ff_picker_header_check);
        // Set before the listener is attached, so the initial value writes no result.
        friendsHeaderCheck.setChecked(friendsVisibleInitially);
        friendsHeaderCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                friendsVisible = isChecked;
                setResultAndFinish();
            }
        });

        // Header order fixes list positions: shareHeader is position 0 and friendsHeader is
        // position 1, ahead of every friend row.
        friendsList.addHeaderView(shareHeader);
        friendsList.addHeaderView(friendsHeader);
        friendsList.setAdapter(friendsAdapter);

        // First full render, now that every view and listener exists.
        presenter.updateViewState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is null only before onCreateView has run. This refresh picks up changes made
        // in system settings or another screen.
        if (presenter != null) {
            presenter.updateViewState();
        }
    }

    /**
     * Derives visibility from the flags. For example, with the permission granted but location
     * off, the location button is shown, the link is hidden, the instruction is shown, and the
     * Facebook step is numbered "2.". Once location is fully ready, the Facebook step becomes
     * "1.". The Boolean parameters are unboxed, so none may be null.
     */
    public void updatePopupViews(final Boolean hasLocation, final Boolean hasLocationPermission, final Boolean hasFacebookLoggedIn, final Boolean hasPositionSharing, final Boolean hasFriendsVisible) {
        locationButton.setVisibility(hasLocationPermission && !hasLocation ? View.VISIBLE : View.GONE);
        locationInstructionLink.setVisibility(hasLocationPermission ? View.GONE : View.VISIBLE);
        locationInstruction.setVisibility(hasLocation && hasLocationPermission ? View.GONE : View.VISIBLE);
        locationInstruction.setText("1. " + GOTextManager.from(getActivity()).getString(106502));

        if (hasFacebookLoggedIn) {
            facebookInstruction.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
            facebookExplanation.setVisibility(View.GONE);
        } else {
            facebookInstruction.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.VISIBLE);
            facebookExplanation.setVisibility(View.VISIBLE);
            if (hasLocation && hasLocationPermission) {
                facebookInstruction.setText("1. " + GOTextManager.from(getActivity()).getString(106503));
            } else {
                facebookInstruction.setText("2. " + GOTextManager.from(getActivity()).getString(106503));
            }
        }

        // The list replaces the settings panel only when Facebook, location and permission are all
        // present. With sharing on, the presenter reloads friends; otherwise the adapter is
        // cleared and emptyText shows one of two texts chosen by hasFriendsVisible.
        if (hasFacebookLoggedIn && hasLocation && hasLocationPermission) {
            settingsView.setVisibility(View.GONE);
            friendsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            updateFriendsHeader(hasPositionSharing);
            shareHeaderCheck.setChecked(hasPositionSharing);

            if (hasPositionSharing) {
                presenter.updateFriendsList(friends);
            } else {
                emptyText.setText(GOTextManager.from(getActivity()).getString(hasFriendsVisible ? 106526 : 106529));
                friendsAdapter.cleanData();
            }
        } else {
            settingsView.setVisibility(View.VISIBLE);
            friendsList.setVisibility(View.GONE);
        }
    }

    public void updateFriendsList(final List<Friend> friendsList,final Boolean hasPositionSharing) {
        // friends is assigned on the caller's thread; the adapter and views are touched only
        // inside runOnUiThread.
        friends = friendsList;
        // Re-attached on each update because an earlier empty result may have removed it below.
        this.friendsList.setOnItemClickListener(itemClickListener);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cases: a null list clears the adapter and shows the no-data text. An empty list
                // shows a sharing-dependent text and disables clicks. A non-empty list with
                // sharing off still shows emptyText. Only a non-empty list with sharing on hides
                // emptyText, and only that case shows the friends header.
                Boolean isEmpty = false;
                if (friends != null) {
                    friendsAdapter.setFriends(friends);
                    if (friendsAdapter.isEmpty()) {
                        if(hasPositionSharing){
                            emptyText.setText(GOTextManager.from(getActivity()).getString(106527));
                        } else {
                            emptyText.setText(GOTextManager.from(getActivity()).getString(106529));
                        }
                        isEmpty = true;
                        FriendsFinderPickerFragment.this.friendsList.setOnItemClickListener(null);
                    } else if(!hasPositionSharing) {
                        emptyText.setText(GOTextManager.from(getActivity()).getString(106529));
                        isEmpty = true;
                    }
                } else {
                    emptyText.setText(GOTextManager.from(getActivity()).getString(50702));
                    friendsAdapter.cleanData();
                    isEmpty = true;
                }
                emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                updateFriendsHeader(!isEmpty);
            }
        });

    }

    private void updateFriendsHeader(Boolean hasFriendsVisible) {
        // Acts only on counts 0 and 1: friendsHeader is removed when exactly one header is present
        // and added when none is. Any other count leaves the headers unchanged.
        if (!hasFriendsVisible && friendsList.getHeaderViewsCount() == 1)
            friendsList.removeHeaderView(friendsHeader);
        else if (hasFriendsVisible && friendsList.getHeaderViewsCount() == 0)
            friendsList.addHeaderView(friendsHeader);
    }

    public void updateSharePositionCheckbox(Boolean hasPositionSharing) {
        // When this changes the state, the share checkbox listener runs, which also writes a new
        // result.
        shareHeaderCheck.setChecked(hasPositionSharing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreateView so the manager stops calling this fragment's
        // presenter after destruction.
        FriendsFinderManager.from(getContext()).removeListener(presenter);
    }

    /**
     * Only stores the result on the activity with RESULT_OK and does not finish it, so each later
     * change overwrites the result until the activity closes. selectedFriend stays null unless a
     * row was tapped.
     */
    private void setResultAndFinish() {
        Intent result = new Intent();
        result.putExtra(ARGS_SHOW_FRIENDS, friendsVisible);
        result.putExtra(ARGS_POS_SHARE_CHANGED, positionSharing);
        result.putExtra(ARGS_SELECTED_FRIEND, selectedFriend);
        // putExtra needs a Serializable here, so the list's runtime type must be serializable.
        result.putExtra(ARGS_FRIENDS_LIST, (Serializable) friends);
        getActivity().setResult(Activity.RESULT_OK, result);
    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }
}
