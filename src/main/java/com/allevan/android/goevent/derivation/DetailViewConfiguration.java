/*
 * Fixes which detail components appear on event, artist and venue detail screens, and maps a
 * numeric object type to the fragment class that shows that object's details.
 */
package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

public class DetailViewConfiguration {

	/**
	 * One enum serves all three arrays. Events use SPEAKERS where artists use PERFORMANCES, and
	 * only venues list RATING, RATE and LOCATE.
	 */
	public enum DetailComponent {
		SHOWS, LISTEN, DESCRIPTION, SHARE, LOCATE, LINKS, PERFORMANCES, SPEAKERS, FRIENDS_FAVORITES, RATE, RATING
	}

	public static final DetailComponent[] EVENT_COMPONENTS = {
			DetailComponent.SHOWS, DetailComponent.LISTEN,
			DetailComponent.DESCRIPTION, DetailComponent.SPEAKERS,
			DetailComponent.LINKS, DetailComponent.FRIENDS_FAVORITES,
			DetailComponent.SHARE
	};

	public static final DetailComponent[] ARTIST_COMPONENTS = {
			DetailComponent.SHOWS, DetailComponent.LISTEN,
			DetailComponent.DESCRIPTION, DetailComponent.PERFORMANCES,
			DetailComponent.LINKS, DetailComponent.FRIENDS_FAVORITES,
			DetailComponent.SHARE
	};

	public static final DetailComponent[] VENUE_COMPONENTS = {
			DetailComponent.RATING, DetailComponent.DESCRIPTION,
			DetailComponent.SHOWS, DetailComponent.LINKS,
			DetailComponent.RATE, DetailComponent.LOCATE};

	// Object types: 0 = event, 2 = artist, 4 = venue
	public static Class<? extends GOFragment> getDetailClassForType(int type) {
		// Only types 0, 2 and 4 have a detail fragment. Any other value, such as 1 or 3, returns
		// null.
		switch (type) {
		case 0:
			return EventDetailFragment.class;
		case 2:
			return ArtistDetailFragment.class;
		case 4:
			return VenueDetailFragment.class;
		default:
			return null;
		}
	}
}
