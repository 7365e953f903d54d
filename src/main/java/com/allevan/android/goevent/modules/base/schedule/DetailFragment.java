/*
 * Shows the detail screen of one schedule object as a list of greendroid items, leaving the query,
 * the component list and the per-component items to subclasses. onCreateView reads the object id
 * from the arguments and runs the subclass's query. It copies the first row into generalValues,
 * which every later builder reads, so that load must come first. It then adds a header, the global
 * infos and each component's items, and puts them in a DetailItemAdapter. Item clicks launch an
 * activity or a fragment depending on the item's tag. Favorite changes arrive as listener
 * callbacks and are posted to a Handler that refreshes the header and tracked show rows.
 */
package com.allevan.android.goevent.modules.base.schedule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPhotoCreditItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GORatingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOSeparatorItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOShowItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GODetailHeaderItemView;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GOShowItemView;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

abstract public class DetailFragment extends GOFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener {

	/**
	 * Intent extra that onItemClick reads from a link's intent: when present, its int value is
	 * used as the request code for startActivityForResult instead of a plain startActivity.
	 */
	protected static final String EXTRA_FOR_RESULT_ID = "com.allevan.android.goevent.extra.FOR_RESULT_ID";
	public static final String EXTRA_HIDE_LOCATE_ON_MAP = "com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP";
	
	private static final String TAG4 = DetailFragment.class.getSimpleName();

	/**
	 * Set once from the constructor; subclasses read it to decide whether favorite controls apply.
	 */
	protected boolean mCanFavorite;

	/**
	 * Created with the fragment, so runnables posted from onFavoriteChanged run on that thread's
	 * looper whatever thread the callback arrives on.
	 */
	private Handler handler = new Handler();
	/**
	 * Object type passed to the header, photo naming, rating items, friends favorites and the
	 * metrics path, alongside eventId.
	 */
	private int itemType;
	
	private ListView listView;
	private ItemAdapter adapter;
	
	private GODetailHeaderItemView headerView;
	private GORateItem rateItem;
	
	/**
	 * Filled in onCreateView from the arguments, -1 when absent; the query, header, share texts
	 * and metrics all use it.
	 */
	private int eventId;
	private boolean ratingEnabled;
	/**
	 * First row of the subclass's global query, keyed by column name with string values; a column
	 * absent from the query simply yields null from getGeneralValue.
	 */
	private HashMap<String, String> generalValues = new HashMap<String, String>();

	/**
	 * Show rows collected by the adapter in Show favorite mode so onFavoriteChanged can refresh
	 * each of them.
	 */
	private ArrayList<GOShowItemView> showItemViews = new ArrayList<GOShowItemView>();

	protected View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Builds a fresh chooser on each click, so the share text reflects the current
			// generalValues and config.
			getSharingProvider().createDialog(getActivity()).show();
		}
	};
	
	// **********************************************************************************************
	//
	// 										Constructor
	//
	// **********************************************************************************************

	public DetailFragment(int itemType, boolean canFavorite) {

		// Both values are fixed at construction; nothing in this class changes them later.
		this.itemType = itemType;
		this.mCanFavorite = canFavorite;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The retained instance keeps generalValues, rateItem and the other fields across
		// configuration changes while onCreateView still rebuilds the list, so reloaded values
		// overwrite the same map keys.
		setRetainInstance(true);
		// Registration here is paired with removal in onDestroy; without it the fragment would not
		// receive favorite callbacks.
		GOFavoriteManager.from(getActivity()).addFavoriteListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the favorite manager stops calling back into a destroyed fragment.
		GOFavoriteManager.from(getActivity()).removeFavoriteListener(this);
	}
	
	// **********************************************************************************************
	//
	// 						Fragment lifecycle, initializing, creating, etc...
	//
	// **********************************************************************************************
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// inflating the detail view
		View convertView = inflater.inflate(R.layout.details_view, container,
				false);

		// eventId
		Bundle b = this.getArguments();
		// The arguments bundle must be set before the view is created; the id must be read before
		// loadGeneralValues because the query is formatted with getGoEventId.
		eventId = b.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", -1);

		// init general values
		loadGeneralValues();

		// listView
		
		listView = convertView.findViewById(android.R.id.list);
		// Rows are handled by onItemClick below, which dispatches on each item's tag.
		listView.setOnItemClickListener(this);
		// init the adapter for component
		ArrayList<Item> items = new ArrayList<Item>();
		
		// create header item
		ArrayList<Item> headerItems = createHeaderItems();
		// The header is always the first row, and its view is captured by the adapter for favorite
		// refreshes.
		items.addAll(headerItems);
		
		// global infos
		items.addAll(createGlobalInfos());

		// rating info
		ratingEnabled = GOConfigManager.from(getContext()).getBoolean(
				"object_rating_enabled");
		
		// Create component
		boolean hasOnlyLocateAndSharedComponent = true;
		// Components are processed in the order the subclass returns them, and their items keep
		// that order in the list.
		DetailViewConfiguration.DetailComponent[] components = getComponents();
		ArrayList<Item> componentItems = new ArrayList<Item>();
		for (DetailViewConfiguration.DetailComponent component : components) {

			ArrayList<Item> itemsTmp = getComponentItems(component);
			// A component that yields null or an empty list adds nothing and does not clear the
			// flag, so it counts as if absent.
			if (itemsTmp != null && itemsTmp.size() > 0) {
				componentItems.addAll(itemsTmp);
				// Only components that contributed items decide the flag; for example, with LOCATE
				// yielding items and a text component yielding an empty list, the flag stays true.
				if (component != DetailViewConfiguration.DetailComponent.LOCATE
						&& component != DetailViewConfiguration.DetailComponent.SHARE) {
					hasOnlyLocateAndSharedComponent = false;
				}
			}
		}
		
		// When no contributing component other than LOCATE or SHARE exists, a padding row and a
		// fixed description text are placed before whatever component items there are, so the
		// screen is not left with only actions.
		if (hasOnlyLocateAndSharedComponent) {
			items.add(new GOPaddingItem());
			items.add(new GODescriptionItem(GOTextManager.from(getActivity()).getString(50706)));
			if (!componentItems.isEmpty()) {
				items.addAll(componentItems);
			}
		} else {
			items.addAll(componentItems);
		}
			
		// Items such as GOSeparatorItem and GOPaddingItem draw their own spacing, so the list's
		// own divider is removed.
		listView.setDividerHeight(0);
		adapter = new DetailItemAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		
		return convertView;
	}

	// **********************************************************************************************
	//
	// 									Managing global values
	//
	// **********************************************************************************************

	private void loadGeneralValues() {

		// The subclass's request is a format string that must accept one int argument, the object
		// id; Locale.US keeps the number formatting independent of the device locale.
		String query = String.format(Locale.US, getGlobalRequest(),
				this.getGoEventId());
		final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider
				.getInstance(getActivity()).getDatabase(), query);

		if (cursor != null) {

			// Only the first row is read; when the query returns no rows, generalValues stays
			// empty and every getGeneralValue returns null.
			if (cursor.moveToFirst()) {

				String[] columns = cursor.getColumnNames();
				// Every column, whatever its type, is stored as a string through GCCursor, so
				// numeric flags such as Rateable are compared as strings later.
				for (String columnName : columns) {
					generalValues.put(columnName,
							GCCursor.getString(cursor, columnName));
				}
			}

			// Closed as soon as the row is copied; nothing keeps the cursor after this method.
			cursor.close();

		}
	}

	protected String getGeneralValue(String key) {
		return generalValues.get(key);
	}

	// **********************************************************************************************
	//
	// 									Item Click management
	//
	// **********************************************************************************************

	@Override
	public void startActivity(Intent it) {
		try {
			// Any exception from launching is caught and dropped here, so a missing target
			// activity does not reach the caller.
			super.startActivity(it);
		} catch (Exception e) {
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (adapter != null) {

			// The adapter does not count list header views, so the click position is shifted by
			// their number to index the right item.
			Item item = (Item) adapter.getItem(position-listView.getHeaderViewsCount());
			Intent intent = null;
			FeatureHelper.FragmentIntent fragmentIntent = null;

			// A LinkHolder tag means an external link: its prepared intent is launched and the
			// click is reported as a social event using the link type's network and URL.
			if (item != null && item.getTag() instanceof GOLinkRecognizer.LinkHolder) {
				GOLinkRecognizer.LinkHolder holder = (GOLinkRecognizer.LinkHolder) item.getTag();
				intent = holder.intent;
				
				// track click on link
				GOMetricsManager mm = GOMetricsManager.from(getContext());
				mm.sendSocial(GOMetricsManager.getNetworkByLinkType(holder.type),
							  "view_link",
							  holder.link);
				
			} else if (item != null && item.getTag() instanceof FeatureHelper.FragmentIntent) {
				fragmentIntent = (FeatureHelper.FragmentIntent) item.getTag();
			}

			if (intent != null) {
				// -1 is the default when the extra is absent and selects a plain startActivity.
				int requestCode = intent.getIntExtra(EXTRA_FOR_RESULT_ID, -1);
				try {
					if (requestCode == -1) {
						// This goes through the overridden startActivity above, which already
						// drops exceptions; the catch here mainly covers startActivityForResult.
						startActivity(intent);
					} else {
						startActivityForResult(intent, requestCode);
					}
				} catch (Exception e) {
					Log.w(TAG4, "Unable to launch activity :", e);
				}
			} else if (fragmentIntent != null) {
				startFragment(this, fragmentIntent.getFragmentClass(),
						fragmentIntent.args);
			}
		}
	}

	// **********************************************************************************************
	//
	// 									Adapter Managing
	//
	// **********************************************************************************************
	
	private class DetailItemAdapter extends ItemAdapter {

		public DetailItemAdapter(Context context, List<Item> items) {
			super(context, items);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row's view comes from the item itself, so mixed item types share one adapter.
			final Item item = (Item) getItem(position);
			ItemView itemView = (ItemView) convertView;
			// A new view is built only when none is recycled; prepareItemView runs once per new
			// view, and the header view is kept so favorite changes can refresh it.
			if (itemView == null) {
				itemView = item.newView(getContext(), parent);
				itemView.prepareItemView();
				if (itemView instanceof GODetailHeaderItemView) {
					headerView = (GODetailHeaderItemView)itemView;
				}
			}
			// Binding happens for both new and recycled views, so a recycled view always shows the
			// current position's item.
			itemView.setObject(item);
			// The added row views are refreshed later by onFavoriteChanged; this only happens in
			// Show favorite mode.
			if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled &&
					Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show &&
					itemView instanceof GOShowItemView) {
				showItemViews.add((GOShowItemView)itemView);
			}
			return (View) itemView;
		}
	}

	// **********************************************************************************************
	//
	// 										Getter
	//
	// **********************************************************************************************
	
	public int getGoEventId() {

		return eventId;
	}

	// **********************************************************************************************
	//
	// 									Favorite Managing
	//
	// **********************************************************************************************

	@Override
	public void onFavoriteChanged(final boolean isFavorite) {
		// Work is posted rather than run inline, so the header and show rows are touched on the
		// handler's thread, after the listener call returns.
		handler.post (new Runnable() {
			
			@Override
			public void run() {
				// headerView is set only once the adapter has built the header row, so an early
				// callback skips it.
				if (headerView != null) {
					headerView.onFavoriteChanged();
				}

				// Only a change to favorite, and only when hosted by MainMobileActivity, notifies
				// the activity; removing a favorite does not.
				if (isFavorite && getActivity() != null && getActivity() instanceof MainMobileActivity) {
					MainMobileActivity act = (MainMobileActivity) getActivity();
					act.onFavoriteToggledOn();
				}

				if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled &&
						Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
					for (GOShowItemView showItemView : showItemViews) {
						showItemView.onFavoriteChanged();
					}
				}
			}
		});
	}

	// **********************************************************************************************
	//
	// 									Item Creation
	//
	// **********************************************************************************************
	
	protected abstract DetailViewConfiguration.DetailComponent[] getComponents();

	protected abstract String getGlobalRequest();
	
	protected abstract ArrayList<Item> createGlobalInfos();
	
	protected abstract ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent component);
	
	// Template methods
	
	protected String onPrepareSharedMessageFormat() {
		// Default share text; an override must still accept three arguments, the title, project
		// name and deep link, in the order getSharingProvider passes them.
		return GOTextManager.from(getContext()).getString(51543);
	}

	// **********************************************************************************************
	//
	// 									Facebook
	//
	// **********************************************************************************************
	
	private Intent createFacebookShareIntent(String message) {
	
	
		// When the configured link contains %d, the object id is substituted; for example
		// ".../event/%d" with id 42 becomes ".../event/42".
		String href = GOConfigManager.from(getContext()).getString(
				"facebook_attachment_href");
		if (href != null && href.contains("%d")) {
			href = String.format(Locale.US, href, eventId);
		}
		// when no image is set in config, fall back to the object's photo URL
		String urlImage = GOConfigManager.from(getContext()).getString(
				"facebook_attachment_image");
		// A null or blank configured image falls back to the object's detail photo, but only when
		// a PhotoSuffix column exists; otherwise urlImage stays null or blank.
		if (urlImage == null || TextUtils.isEmpty(urlImage.trim())) {

			if (getGeneralValue("PhotoSuffix") != null) {
				// we get the photo
				String fileName = GOImageManager.from(getActivity()).getGomanagerPhotoName(
						GOImageManager.PhotoType.DETAIL_VIEW,
						itemType, eventId,
						GOImageManager.PhotoNumber.PHOTO_1,
						getGeneralValue("PhotoSuffix"));
				
				// The computed photo file name is placed into the S3 schedule image URL format.
				urlImage = String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, fileName);
			}

		} else if (urlImage.contains("%d")) {
			// A configured image URL gets the same %d id substitution as the link.
			urlImage = String.format(Locale.US, urlImage, eventId);
		}

		// we begin to fill the attachment
		String attachmentName = generalValues.get("Title");
		// Title and Subtitle come straight from the query columns and are null if the query lacks
		// them.
		String attachmentSubtitle = generalValues.get("Subtitle");

		// send facebook intent with data and message
		return FacebookShareFragment
				.createFacebookSharingIntent(getContext(),
						attachmentName, attachmentSubtitle,
						message, href, urlImage);

	}
	
	// **********************************************************************************************
	//
	// 									Item creation utils
	//
	// **********************************************************************************************
	
	protected void createPhotoCredit(List<Item> items) {
		String photoCredit = getGeneralValue("PhotoCredit");

		// Nothing is added for a null or empty credit.
		if (!TextUtils.isEmpty(photoCredit)) {
			items.add(new GOPhotoCreditItem(photoCredit));
		}
	}
	
	protected void createListenItems(List<Item> items) {
		GOTextManager tm = GOTextManager.from(getContext());

		// Entries are the six Link columns and may be null when a column is missing or empty.
		String[] links = getObjectLinks();
		GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
		for (String link : links) {
			String title = null;
			String icon = null;
			String defaultTitle = null;

			// Customized syntax for title and link like : title|link Split it
			if (link != null && link.contains("|")) {
				String[] linkInfos = link.split("\\|");
				if (linkInfos.length >= 2) {
					title = linkInfos[0];
					link = linkInfos[1];
				}
			}
			GOLinkRecognizer.LinkType linkType = linkRecognizer.getLinkType(link);
			// Only streaming services set an icon and title here; any other type leaves both null,
			// and whether an item is still made is up to GOLinkRecognizer.getItem.
			switch (linkType) {
			case SPOTIFY:
				icon = "design_icon_spotify";
				// The first matching URL kind wins; a Spotify URL matching none keeps a null
				// default title.
				if (GOSpotify.isPlaylistUrl(link)) {
					defaultTitle = tm.getString(51510);
				} else if (GOSpotify.isArtistUrl(link)) {
					defaultTitle = tm.getString(51513);
				} else if (GOSpotify.isAlbumUrl(link)) {
					defaultTitle = tm.getString(51511);
				} else if (GOSpotify.isTrackUrl(link)) {
					defaultTitle = tm.getString(51512);
				}
				break;
			case DEEZER:
				String clientId = "111111";
				if (!TextUtils.isEmpty(clientId)) {
					icon = "design_icon_deezer";
					if (DeezerUtils.isPlaylistUrl(link)) {
						defaultTitle = tm.getString(51508);
					} else if (DeezerUtils.isAlbumUrl(link)) {
						defaultTitle = tm.getString(51509);
					} else if (DeezerUtils.isTopArtistUrl(link)) {
						defaultTitle = tm.getString(51506);
					} else if (DeezerUtils.isRadioUrl(link)) {
						defaultTitle = tm.getString(51507);
					} else if (DeezerUtils.isRadioArtistUrl(link)) {
						// deezer now support artist radio, so for simplicity
						// lets name it like radio
						defaultTitle = tm.getString(51507);
					}
				}
				break;
			case SOUNDCLOUD:
				icon = "design_icon_soundcloud";
				// Every SoundCloud link that is not a playlist gets the same fallback title.
				if (SoundcloudUtils.isPlaylistUrl(link)) {
					defaultTitle = tm.getString(51504);
				} else {
					defaultTitle = tm.getString(51505);
				}
				break;
			case APPLEMUSIC:
				icon = "design_icon_apple_logo";
				// Apple Music titles come from AppleMusicUtils rather than from a fixed text id.
				defaultTitle = new AppleMusicUtils().getDefaultTitle(link, getContext());
				break;
			case QOBUZ:
				icon = "qobuz_logo_small";
				if (QobuzUtils.isPlaylistUrl(link)) {
					defaultTitle = tm.getString(503012);
				} else if (QobuzUtils.isAlbumUrl(link)) {
					defaultTitle = tm.getString(503010);
				} else if (QobuzUtils.isTrackUrl(link)) {
					defaultTitle = tm.getString(503011);
				}
				break;
			}

			if (defaultTitle != null) {
				// A title given with the pipe syntax always beats the service's default title.
				title = (title != null) ? title : defaultTitle;
			}

			Item item = GOLinkRecognizer.getItem(getContext(), linkType, link,
					icon, title);
			// Links that yield no item, for example unrecognised ones, are skipped.
			if (item != null) {
				items.add(item);
			}

		}

		// The section title is prepended whenever the list is non-empty, which includes items the
		// caller had already put in it.
		if (items.size() > 0) {
			items.add(0, new GOTitleItem(tm.getString(51521)));
		}

	}

	protected void createLinkItems(List<Item> items) {

		GOTextManager tm = GOTextManager.from(getContext());

		String[] links = getObjectLinks();
		GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
		// Same pipe parsing as createListenItems, but this switch covers social, video, web,
		// phone, mail and music-info types, so the two methods sort the same six links into
		// separate sections.
		for (String link : links) {
			String title = null;
			String icon = null;
			String defaultTitle = null;

			// Customized syntax for title and link like : title|link Split it
			if (link != null && link.contains("|")) {
				String[] linkInfos = link.split("\\|");
				if (linkInfos.length >= 2) {
					title = linkInfos[0];
					link = linkInfos[1];
				}
			}
			GOLinkRecognizer.LinkType linkType = linkRecognizer.getLinkType(link);
			switch (linkType) {
			case FACEBOOK:
				icon = "design_icon_facebook";
				defaultTitle = tm.getString(51526);
				break;
			case TWITTER:
				icon = "design_icon_twitter";
				defaultTitle = tm.getString(51527);
				break;
			case MY_SPACE:
				icon = "design_icon_myspace";
				defaultTitle = tm.getString(51528);
				break;
			case WEBSITE:
				icon = "design_icon_website";
				defaultTitle = tm.getString(51523);
				break;
			case OTHER_WEBSITE:
				icon = "design_icon_website";
				defaultTitle = tm.getString(51524);
				break;
			case YOUTUBE:
				icon = "design_icon_youtube";
				defaultTitle = tm.getString(51561);
				break;
			case DAILYMOTION:
				icon = "design_icon_dailymotion";
				defaultTitle = tm.getString(51562);
				break;
			case VIMEO:
				icon = "design_icon_vimeo";
				defaultTitle = tm.getString(51563);
				break;
			case ARTE_LIVE_WEB:
				icon = "design_icon_alw";
				defaultTitle = tm.getString(51515);
				break;
			case INSTAGRAM:
				icon = "design_icon_instagram";
				defaultTitle = tm.getString(134);
				break;
			case TEL:
				icon = "design_icon_tel";
				// Phone and mail links show the link text itself as their default title.
				defaultTitle = link;
				break;
			case MAIL:
				icon = "design_icon_mail";
				defaultTitle = link;
				break;
			case BANDCAMP:
				icon = "design_icon_bandcamp";
				defaultTitle = tm.getString(51547);
				break;
			case BANDPAGE:
				icon = "design_icon_bandpage";
				defaultTitle = tm.getString(51548);
				break;
			case BEATPORT:
				icon = "design_icon_beatport";
				defaultTitle = tm.getString(51549);
				break;
			case CULTUREBOX:
				icon = "design_icon_culturebox";
				defaultTitle = tm.getString(51550);
				break;
			case LASTFM:
				icon = "design_icon_lastfm";
				defaultTitle = tm.getString(51551);
				break;
			case MIXCLOUD:
				icon = "design_icon_mixcloud";
				defaultTitle = tm.getString(51552);
				break;
			case MUSICBRAINZ:
				icon = "design_icon_musicbrainz";
				defaultTitle = tm.getString(51553);
				break;
			case NAPSTER:
				icon = "design_icon_napster";
				defaultTitle = tm.getString(51554);
				break;
			case OPENAURA:
				icon = "design_icon_openaura";
				defaultTitle = tm.getString(51555);
				break;
			case PANDORA:
				icon = "design_icon_pandora";
				defaultTitle = tm.getString(51556);
				break;
			case REDBULLMUSICACADEMY:
				icon = "design_icon_redbullmusicacademy";
				defaultTitle = tm.getString(51557);
				break;
			case RESIDENTADVISOR:
				icon = "design_icon_residentadvisor";
				defaultTitle = tm.getString(51558);
				break;
			case VEVO:
				icon = "design_icon_vevo";
				defaultTitle = tm.getString(51559);
				break;
			case WIKIPEDIA:
				icon = "design_icon_wikipedia";
				defaultTitle = tm.getString(51560);
				break;
			}

			if (defaultTitle != null) {
				title = (title != null) ? title : defaultTitle;
			}

			Item item = GOLinkRecognizer.getItem(getContext(), linkType, link,
					icon, title);
			if (item != null) {
				items.add(item);
			}
		}

		// Same rule as the listen section: any non-empty list gets the section title at index 0.
		if (items.size() > 0) {
			items.add(0, new GOTitleItem(tm.getString(51522)));
		}
	}
	
	protected void prepareShowForRightPadding(List<Item> items) {
		
		// Every item at both ends must be a GOShowItem, or the cast fails; with one item, that
		// item gets both isFirst and isLast.
		if (items.size() > 0) {
			// first
			GOShowItem showItem = (GOShowItem) items.get(0);
			showItem.isFirst = true;

			// last
			showItem = (GOShowItem) items.get(items.size() - 1);
			showItem.isLast = true;
		}
	}

	protected void addSeparators(List<Item> items, boolean withTitle) {
		
		// Separators go between neighbouring items, skipping the title: [T, A, B, C] with a title
		// becomes [T, A, S, B, S, C]; without a title, [A, B, C] becomes [A, S, B, S, C]. Shorter
		// lists are left as they are.
		if (items.size() >= (withTitle ? 3 : 2)) {
			int startIndex = withTitle ? 2 : 1;
			int originalSize = items.size();
			// Each insertion shifts later items by one, so offset keeps index+offset pointing just
			// before the next original item.
			int offset = 0;
			for (int index = startIndex; index < originalSize; index++) {
				items.add(index+offset, new GOSeparatorItem());
				offset++;
			}
		}
	}

	protected void addTopPadding(List<Item> items) {
		// Empty lists get no padding, so absent sections take no space.
		if (items.size() > 0) {
			items.add(0, new GOPaddingItem());
		}
	}
	
	private ArrayList<Item> createHeaderItems() {
		
		// create items
		ArrayList<Item> items = new ArrayList<Item>();
		
		// Title and PhotoSuffix may be null when the query omits those columns.
		items.add(new GODetailHeaderItem(getGeneralValue("Title"), itemType, 
				eventId, getGeneralValue("PhotoSuffix")));
			
		return items;
	}
	
	protected String[] getObjectLinks() {
		String link1 = getGeneralValue("Link1");
		String link2 = getGeneralValue("Link2");
		String link3 = getGeneralValue("Link3");
		String link4 = getGeneralValue("Link4");
		String link5 = getGeneralValue("Link5");
		String link6 = getGeneralValue("Link6");
		
		// Always six entries in column order, nulls included; callers must handle null links.
		String[] links = { link1, link2, link3, link4, link5, link6 };
		return links;
	}
	
	public GOIntentChooser getSharingProvider() {
		GOTextManager textManager = GOTextManager.from(getContext());
		// The app link and project name are filled into the share text and subject below.
		String deepLink = GOAppInfo.INSTANCE.getApplicationUrl(getContext(), true);
		String projectName = GOAppInfo.INSTANCE.getProjectName(getContext());

		String text = String.format(Locale.US, onPrepareSharedMessageFormat(), generalValues
				.get("Title"), projectName, deepLink);
		
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		// The subject uses getUSString with the project name as its argument.
		intentShare.putExtra(Intent.EXTRA_SUBJECT, textManager.getUSString(
				51541,
				projectName));
		intentShare.putExtra(Intent.EXTRA_TEXT, text);
		
		GOIntentChooser intentChooser = new GOIntentChooser(getActivity().getApplicationContext(), intentShare, "share_detail", getMetricsViewName());
		// Facebook gets a separately built entry carrying the attachment intent, while the package
		// filter removes the Facebook app from the chooser's resolved list.
		intentChooser.addIncluded(GOActivityResolveInfo.forFacebook(getActivity(), createFacebookShareIntent(text)));
		intentChooser.setFilterPolicy(new GOIntentChooser.ExcludeFilterPolicy("com.facebook.katana"));
		
		return intentChooser;
		
	}
	
	protected ArrayList<Item> createFriendsFavorites() {
		ArrayList<Item> items = new ArrayList<Item>();

		// The manager returns a raw Set; it is copied into a new list for the item.
		Set friends = GOFavoriteManager.from(getContext())
				.getObjectFavoritedByFriends(itemType, eventId);
		// The section appears only when at least one friend favorited the object and the account
		// allows favorite sharing; otherwise an empty list is returned.
		if (friends != null && friends.size() > 0 && GOAccountManager.from(getContext()).isFavoriteSharingEnabled()) {
			items.add(new GOPaddingItem());
			items.add(new GOTitleItem(GOTextManager.from(getActivity()).getString(51546)));
			items.add(new GOFavoritedByFriendsItem(new ArrayList<>(friends)));
		}
	
		return items;
	}
	
	// **********************************************************************************************
	//
	// 										Ratings
	//
	// **********************************************************************************************

	protected ArrayList<Item> createRate() {
		ArrayList<Item> items = new ArrayList<Item>();
		
		// Created once and reused, so repeated createRate calls return the same item instance.
		if (rateItem == null) {
			rateItem = new GORateItem(getContext(), itemType, eventId);
		}
		// This reads the Rateable column. If it is missing, the object is treated as not rateable.
		boolean rateable = "1".equals(generalValues.get("Rateable"));
		if (ratingEnabled && rateable) {
			items.add(rateItem);
		}
		
		return items;
	}
	
	protected ArrayList<Item> createRating() {
		ArrayList<Item> items = new ArrayList<Item>();
		// Same gate as createRate: rating must be enabled in config and the object's Rateable
		// column must be exactly "1".
		boolean rateable = "1".equals(generalValues.get("Rateable"));
		if (ratingEnabled && rateable) {
			items.add(new GORatingItem(itemType, eventId));
		}
		return items;
	}
	
	// **********************************************************************************************
	//
	// 										Metrics
	//
	// **********************************************************************************************

	@Override
	public String getMetricsViewName() {
		// For example, type name "artist" with id 42 gives "/schedule/detail/artist/42"; the id is
		// -1 before onCreateView has read the arguments.
		return String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(itemType), eventId);
	}
	
}
