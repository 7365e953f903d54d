/*
 * Describes one share target that the chooser can show: a display name, an optional metrics name,
 * a subtitle, an icon, and a LaunchStrategy that turns the shared Intent into the one to start.
 * Entries are built only through Builder, which checks the required fields, or through the
 * forFacebook shortcut. Ordering, equality and hashing all rest on the weight field alone.
 */
package com.allevan.android.goevent.goframework.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.Locale;

public class GOActivityResolveInfo implements Comparable<GOActivityResolveInfo> {

	public String name;
	public String forceMetricsName;
	public CharSequence subtitle;
	public Drawable icon;
	public float weight;
	public LaunchStrategy launchStrategy;
	
	/**
	 * Builds an entry that starts selfIntent itself and ignores the intent being shared; the icon
	 * is looked up by drawable name.
	 */
	public static GOActivityResolveInfo forFacebook(Context context, Intent selfIntent) {
		GOImageManager im = GOImageManager.from(context);
		return new Builder()
			.setName("Facebook")
			.setIcon(im.getDesignDrawable("ic_launcher_facebook"))
			.setIntent(selfIntent)
		.create();
	}
	
	private GOActivityResolveInfo() {
		
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	/**
	 * A non-empty forced metrics name wins. Otherwise the display name is lowercased with
	 * Locale.US, so the device language does not change it: "Facebook" gives "facebook". The
	 * result is null when both are missing.
	 */
	public String getMetricsName() {
		if (!TextUtils.isEmpty(forceMetricsName)) {
			return forceMetricsName;
		} else {
			return name != null ? name.toLowerCase(Locale.US) : null;
		}
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		GOActivityResolveInfo other = (GOActivityResolveInfo) object;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int compareTo(GOActivityResolveInfo another) {
		return Float.floatToIntBits(another.weight) - Float.floatToIntBits(this.weight);
	}

	public static interface LaunchStrategy {
		public Intent getTarget(Intent baseIntent);
		public String getName();
		public String getPackageName();
	}
	
	private static class ClassNameLaunchStrategy implements LaunchStrategy {
		
		private String packageName;
		private String className;
		
		public ClassNameLaunchStrategy(String packageName, String className) {
			this.packageName = packageName;
			this.className = className;
		}
		
		@Override
		public Intent getTarget(Intent baseIntent) {
			baseIntent.setClassName(packageName, className);
			return baseIntent;
		}

		@Override
		public String getName() {
			return className;
		}

		@Override
		public String getPackageName() {
			return packageName;
		}		
	}
	
	private static class IntentLaunchStrategy implements LaunchStrategy {
		
		private Intent intent;

		public IntentLaunchStrategy(Intent intent) {
			this.intent = intent;
		}

		/**
		 * Ignores the passed intent and returns the stored one.
		 */
		@Override
		public Intent getTarget(Intent intent) {
			return this.intent;
		}

		/**
		 * Both getters read getComponent(), so the stored intent must name an explicit component.
		 */
		@Override
		public String getName() {
			return this.intent.getComponent().getClassName();
		}

		@Override
		public String getPackageName() {
			return this.intent.getComponent().getPackageName();
		}
	}
	
	/**
	 * setIntent and setPackageAndClassNames both replace the launch strategy, so whichever is
	 * called last wins.
	 */
	public static class Builder {
		
		private CharSequence name;
		private CharSequence forceMetricsName;
		private CharSequence subtitle;
		private Drawable icon;
		private LaunchStrategy launchStrategy;
		
		public Builder setName(CharSequence name) {
			this.name = name;
			return this;
		}
		
		public Builder setForceMetricsName(CharSequence forceMetricsName) {
			this.forceMetricsName = forceMetricsName;
			return this;
		}
		
		public Builder setSubtitle(CharSequence subtitle) {
			this.subtitle = subtitle;
			return this;
		}
		
		public Builder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}
		
		public Builder setIntent(Intent intent) {
			this.launchStrategy = new IntentLaunchStrategy(intent);
			return this;
		}
		
		public Builder setPackageAndClassNames(String packageName, String className) {
			this.launchStrategy = new ClassNameLaunchStrategy(packageName, className);
			return this;
		}
		
		public GOActivityResolveInfo create() {
			if (name == null || launchStrategy == null) {
				throw new NullPointerException("A ResolveInfo must have at least a name and a LaunchStrategy");
			}
			GOActivityResolveInfo info = new GOActivityResolveInfo();
			// Name and metrics name become Strings, while the subtitle stays a CharSequence so
			// styled text is kept.
			info.name = name.toString();
			info.forceMetricsName = forceMetricsName != null ? forceMetricsName.toString() : null;
			info.subtitle = subtitle;
			info.icon = icon;
			info.launchStrategy = launchStrategy;
			
			return info;
		}
	}
}
