/*
 * Lets the user pick an app to receive a share Intent. The list starts with entries the caller
 * supplied, followed by every activity that resolves the Intent, sorted by label and passed
 * through an optional FilterPolicy. The list is built lazily on the first count, choice or dialog
 * request, and from then on the policy and included entries can no longer change. A tap reports
 * metrics when an action is set and then starts the chosen target. If nothing matched, the dialog
 * only shows a message.
 */
package com.allevan.android.goevent.goframework.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility that resolves and launches a new Intent set to share an item. Clients
 * must create an instance, call other methods to customize it if previously not
 * set in the constructor and then call
 * {@link GOIntentChooser#createDialog(FragmentActivity)} to make the user choose an
 * option from all the Apps that can handle the Intent, and then execute it.
 */
public class GOIntentChooser {

	/**
	 * Always the application context; anything bound to a window uses the activity passed to
	 * createDialog instead.
	 */
	private Context context;
	private Intent intent;
	private FilterPolicy filterPolicy;
	private String action;
	private String identifier;
	/**
	 * Caller-supplied entries, listed before the resolved apps in the order they were added.
	 */
	private List<GOActivityResolveInfo> included;

	public GOIntentChooser(Context context, Intent intent) {
		this(context, intent, null, null);
	}

	public GOIntentChooser(Context context, Intent intent, String action, String identifier) {
		this.context = context.getApplicationContext();
		this.intent = intent;
		this.action = action;
		this.identifier = identifier;
	}

	/**
	 * Once this is non-null the choices are fixed, and the setters below silently ignore any
	 * change.
	 */
	private ResolveAdapter adapter;

	public void setFilterPolicy(FilterPolicy policy) {
		if (adapter == null) {
			this.filterPolicy = policy;
		}
	}
	
	/**
	 * The list is created on the first add; after the adapter exists, adds and removes do nothing.
	 */
	public void addIncluded(GOActivityResolveInfo additional) {
		if (adapter == null) {
			if (included == null) {
				included = new ArrayList<GOActivityResolveInfo>();
			} 
			included.add(additional);
		}
	}
	
	public void removeIncluded(GOActivityResolveInfo additional) {
		if (adapter == null) {
			if (included != null) {
				included.remove(additional);
			}
		}
	}

	/**
	 * Querying the count or a choice builds the adapter, which freezes the current configuration.
	 */
	public int getChoiceCount() {
		ensureAdapter();
		return adapter.getCount();
	}

	public GOActivityResolveInfo getChoiceAt(int position) {
		ensureAdapter();
		return adapter.getResolveInfo(position);
	}

	public boolean isInitialized() {
		return (adapter != null);
	}

	public AlertDialog createDialog(final FragmentActivity activity) {
		ensureAdapter();
		if (adapter.getCount() != 0) {
			return createChoiceDialog(activity);
		} else {
			return createEmptyDialog(activity);
		}
	}

	private void ensureAdapter() {
		if (adapter == null) {
			adapter = new ResolveAdapter();
		}
	}

	/**
	 * When an action is set, the pick is reported as a social event, a share event and a user
	 * event, each using the entry's metrics name. The activity is then started either way. For a
	 * class-name entry the shared intent itself is retargeted before it is started.
	 */
	private void launchInfo(GOActivityResolveInfo info, FragmentActivity activity) {
		if (!TextUtils.isEmpty(action)) {
			GOMetricsManager.from(context).sendSocial(info.getMetricsName(), action, identifier);
			GOMetricsManager.from(context).sendEvent("share", action, identifier, null);
	
			Bundle eventParameters = new Bundle();
			eventParameters.putString("event_service", info.getMetricsName());
			eventParameters.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(action));
			eventParameters.putString("event_identifier", identifier);
			GOMetricsManager.from(context).sendUserEvent("share", eventParameters);
		}
		activity.startActivity(info.launchStrategy.getTarget(intent));
	}

	private AlertDialog createEmptyDialog(FragmentActivity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
		alert.setTitle(GOTextManager.from(activity).getString(114));
		alert.setMessage(GOTextManager.from(activity).getString(117));
		return alert.create();
	}

	private AlertDialog createChoiceDialog(final FragmentActivity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
		alert.setTitle(GOTextManager.from(activity).getString(114));
		// -1 leaves no item preselected; a tap launches the tapped entry and then dismisses the
		// dialog.
		alert.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchInfo(adapter.getResolveInfo(which), activity);
						dialog.dismiss();
					}
				});
		return alert.create();
	}
	
	/**
	 * Returns the live list, or null if nothing was ever added.
	 */
	public List<GOActivityResolveInfo> getIncluded() {
		return included;
	}
	
	public FilterPolicy getFilterPolicy() {
		return filterPolicy;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView subtitle;
		public ImageView icon;
	}

	/**
	 * Built once from the state at first use; later changes to installed apps or to the policy are
	 * not picked up.
	 */
	private class ResolveAdapter extends BaseAdapter {

		private List<GOActivityResolveInfo> items;

		public ResolveAdapter() {
			this.items = new ArrayList<GOActivityResolveInfo>();
			
			if (included != null) {
				for (GOActivityResolveInfo inc : included) {
					items.add(inc);
				}
			}

			// This is all about querying who are the Apps that can handle the
			// Intent. We then wrap it into a list of GOActivityResolveInfo
			PackageManager manager = context.getPackageManager();
			// MATCH_DEFAULT_ONLY limits results to activities that declare the default category.
			List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			// We also sort them by Name
			if (infos != null && infos.size() > 1) {
				Collections.sort(infos, new ResolveInfo.DisplayNameComparator(manager));
			}

			for (ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;
				// Without a policy, every resolved app is shown.
				boolean display = filterPolicy != null ? filterPolicy.shouldDisplayPackageNamed(packageName) : true;
				
				if (display) {
					GOActivityResolveInfo.Builder builder = new GOActivityResolveInfo.Builder();
					builder.setName(info.loadLabel(manager));
					builder.setIcon(info.loadIcon(manager));
					// The activity's class name becomes the explicit launch target.
					builder.setPackageAndClassNames(packageName, info.activityInfo.name);
					items.add(builder.create());
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views are cached in the tag; a recycled row reuses
			// the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.go_share_item, null);
				holder = new ViewHolder();
				holder.title = convertView.findViewById(R.id.title);
				holder.subtitle = convertView.findViewById(R.id.subtitle);
				holder.icon = convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GOActivityResolveInfo info = getResolveInfo(position);
			holder.title.setText(info.name);
			// Both branches set visibility because a recycled row may still carry the previous
			// entry's state.
			if (!TextUtils.isEmpty(info.subtitle)) {
				holder.subtitle.setText(info.subtitle);
				holder.subtitle.setVisibility(View.VISIBLE);
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
			holder.icon.setImageDrawable(info.icon);

			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public GOActivityResolveInfo getResolveInfo(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getResolveInfo(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since the items have no stable key.
			return position;
		}
	}
	
	/**
	 * Shows only the listed packages. A null array or list allows nothing, which hides every
	 * resolved app and leaves only the included entries.
	 */
	public static class RestrictFilterPolicy implements FilterPolicy {
		
		private String[] allowedPackages;
		
		public RestrictFilterPolicy(String[] packages) {
			this.allowedPackages = packages;
		}
		
		public RestrictFilterPolicy(List<String> packages) {
			this(packages == null ? null : packages.toArray(new String[packages.size()]));
		}

		@Override
		public boolean shouldDisplayPackageNamed(String packageName) {
			if (allowedPackages != null) {
				for (String pkg: allowedPackages) {
					if (pkg != null && pkg.equals(packageName)) {
						return true;
					}
				}
			}
			
			return false;
		}
		
	}
	
	/**
	 * Hides the listed packages and shows the rest; a null array hides nothing. Null elements are
	 * skipped in both policies.
	 */
	public static class ExcludeFilterPolicy implements FilterPolicy {
		
		private String[] excludedPackages;
		
		public ExcludeFilterPolicy(String packageName) {
			this(new String[] {packageName});
		}
		
		public ExcludeFilterPolicy(String[] packages) {
			this.excludedPackages = packages;
		}

		@Override
		public boolean shouldDisplayPackageNamed(String packageName) {
			if (excludedPackages != null) {
				for (String pkg: excludedPackages) {
					if (pkg != null && pkg.equals(packageName)) {
						return false;
					}
				}
			}
			
			return true;
		}
		
	}
	
	/**
	 * Asked once per resolved app while the adapter is being built; returning false leaves that
	 * app out of the list.
	 */
	public static interface FilterPolicy {
		public boolean shouldDisplayPackageNamed(String packageName);
	}

}
