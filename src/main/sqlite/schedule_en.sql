-- The bundled schedule database in English (BuildConfig.LANGUAGE_CODE "en", language index 0):
-- tools/make-database.sh turns it into the asset schedule_0.sqlite that GOSQLiteProvider copies.
-- The schema follows the queries of the code (Requests, the providers, managers and fragments);
-- the data is a small festival, Summertime 2026, on 10-12 July 2026.
PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- Locale of the LOCALIZED collation that the list queries sort with.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Configuration read by GOConfigManager (config_key -> value).
CREATE TABLE AppConfiguration (config_key TEXT PRIMARY KEY, value TEXT);

-- Editorial texts read by GOTextManager; type: 0 general, 1-3 plural (none, one, other),
-- 4 HTML page, 5 HTML page title.
CREATE TABLE Texts (_id INTEGER PRIMARY KEY, foreign_id INTEGER NOT NULL, type INTEGER NOT NULL DEFAULT 0, value TEXT);

-- Tags of events (object_type 0), shows (1) and artists (2); venues have their own VenueTags.
-- Colours are "#RRGGBB".
CREATE TABLE Tags (_id INTEGER PRIMARY KEY, external_id TEXT, object_type INTEGER, title TEXT, color TEXT, is_visible_list INTEGER DEFAULT 1, is_visible_page INTEGER DEFAULT 1);
CREATE TABLE VenueTags (_id INTEGER PRIMARY KEY, external_id TEXT, title TEXT, color TEXT, can_associate_shows INTEGER DEFAULT 0, image_suffix TEXT, is_visible_list INTEGER DEFAULT 1, is_visible_page INTEGER DEFAULT 1, is_visible_map INTEGER DEFAULT 1);

-- The tags column of each object lists its tag ids as ",1,5," (the filters match LIKE "%,<id>,%");
-- the *Tags tables hold the same links one a row.
CREATE TABLE Venues (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_credit TEXT, photo_suffix2 TEXT, photo_credit2 TEXT, gps_latitude REAL, gps_longitude REAL, pin_image TEXT, pin_color TEXT, is_rateable INTEGER DEFAULT 0, can_associate_shows INTEGER DEFAULT 0, sort_order INTEGER, tags TEXT, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT);
CREATE TABLE Artists (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, country TEXT, style TEXT, photo_suffix TEXT, photo_credit TEXT, photo_suffix2 TEXT, photo_credit2 TEXT, sort_order INTEGER, tags TEXT, discoverable INTEGER DEFAULT 0, fanjourney_streaming_link TEXT, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT);
CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_credit TEXT, photo_suffix2 TEXT, photo_credit2 TEXT, sort_order INTEGER, tags TEXT, discoverable INTEGER DEFAULT 0, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT);

-- A show is an event (object_type 0) or an artist (object_type 2) on a venue at a time; ref_date
-- is the festival day it belongs to (a show after midnight stays on the day before). Dates are
-- "yyyy-MM-dd", times "HH:mm:ss"; time_end may be NULL (the code then counts 75 minutes).
CREATE TABLE Shows (_id INTEGER PRIMARY KEY, object_type INTEGER NOT NULL, object_id INTEGER NOT NULL, venue_id INTEGER, ref_date TEXT, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT, price TEXT, link_ticket TEXT, sort_order INTEGER, tags TEXT);
-- The artists performing in a show.
CREATE TABLE Performances (_id INTEGER PRIMARY KEY, show_id INTEGER, artist_id INTEGER, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT);

CREATE TABLE ArtistsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE EventsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE ShowsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE VenuesTags (object_id INTEGER, tag_id INTEGER);

-- Maps read by GOMapManager, and where each venue sits on each map.
CREATE TABLE Maps (_id INTEGER PRIMARY KEY, name TEXT, show_google_map INTEGER DEFAULT 1, center_latitude REAL, center_longitude REAL, center_radius INTEGER, friends_finder_activated INTEGER DEFAULT 0, sort_order INTEGER, has_overlay INTEGER DEFAULT 0, overlay_suffix TEXT);
CREATE TABLE VenuesLocations (map_id INTEGER, venue_id INTEGER, latitude REAL, longitude REAL);

-- The home screen's feature from a date on ("yyyy-MM-dd HH:mm:ss"); a NULL date is the default.
CREATE TABLE MobileHomeScreen (_id INTEGER PRIMARY KEY, date_start TEXT, feature_url TEXT);

-- Shows with the title, subtitle, photo, links and discoverable flag of the artist or event
-- they show.
CREATE VIEW ShowsExtended AS SELECT Shows._id AS _id, Shows.object_type AS object_type, Shows.object_id AS object_id,
 Shows.venue_id AS venue_id, Shows.ref_date AS ref_date, Shows.date_start AS date_start, Shows.time_start AS time_start,
 Shows.date_end AS date_end, Shows.time_end AS time_end, Shows.price AS price, Shows.link_ticket AS link_ticket,
 Shows.sort_order AS sort_order, Shows.tags AS tags,
 COALESCE(Artists.title, Events.title) AS object_title, COALESCE(Artists.subtitle, Events.subtitle) AS object_subtitle,
 COALESCE(Artists.photo_suffix, Events.photo_suffix) AS object_photo_suffix,
 COALESCE(Artists.link1, Events.link1) AS object_link1, COALESCE(Artists.link2, Events.link2) AS object_link2,
 COALESCE(Artists.link3, Events.link3) AS object_link3, COALESCE(Artists.link4, Events.link4) AS object_link4,
 COALESCE(Artists.link5, Events.link5) AS object_link5, COALESCE(Artists.link6, Events.link6) AS object_link6,
 COALESCE(Artists.discoverable, Events.discoverable) AS object_discoverable
 FROM Shows
 LEFT OUTER JOIN Artists ON Shows.object_type = 2 AND Artists._id = Shows.object_id
 LEFT OUTER JOIN Events ON Shows.object_type = 0 AND Events._id = Shows.object_id;

-- ---------------------------------------------------------------------------------------------
-- Configuration
-- ---------------------------------------------------------------------------------------------
INSERT INTO AppConfiguration (config_key, value) VALUES
 ('general_date_start', '2026-07-10'),
 ('general_date_end', '2026-07-12'),
 ('friendfinder_date_start', '2026-07-10'),
 ('friendfinder_date_end', '2026-07-12'),
 ('pelvevik_date_start', '2026-07-10'),
 ('pelvevik_date_end', '2026-07-12'),
 ('pelvevik_appkey', 'summertime-2026'),
 ('left_menu_open', 'false'),
 ('discover_during_mode', 'true'),
 ('discover_header_visible', 'true'),
 ('discover_header_link', 'internal://feature/shows'),
 ('discover_use_wide_images', 'false'),
 ('discover_sortorder', '2'),
 ('schedule_artist_with_sort_orders', 'true'),
 ('schedule_event_with_sort_orders', 'false'),
 ('schedule_shows_on_more_than_one_venue', 'true'),
 ('schedule_venue_with_coordinates', 'true'),
 ('map_is_advanced', 'false'),
 ('object_rating_enabled', 'false'),
 ('object_rating_minimum', '3'),
 ('feature_fav_sync', 'true'),
 ('feature_fav_share', 'true'),
 ('beacons_enabled', 'false'),
 ('segmentio_enabled', 'false'),
 ('batterycharging_enabled', 'false'),
 ('web_deployed', 'false'),
 ('ad_display_time', '3'),
 ('social_media_order', 'twitter,facebook,instagram'),
 ('twitter_url', 'https://content.example/summertime/twitter.html'),
 ('facebook_url', 'https://content.example/summertime/facebook.html'),
 ('instagram_url', 'https://content.example/summertime/instagram.html'),
 ('facebook_attachment_href', 'https://content.example/summertime/share/%d'),
 ('rss_url', 'https://content.example/summertime/rss.xml'),
 ('rss_items', 'item'),
 ('rss_item_title', 'title'),
 ('rss_item_subtitle', 'description'),
 ('rss_item_content', 'description'),
 ('rss_item_content_url', 'link'),
 ('rss_item_date', 'pubDate'),
 ('rss_item_date_format', 'EEE, dd MMM yyyy HH:mm:ss Z'),
 ('rss_item_image_url', 'enclosure'),
 ('playlist_url', 'https://www.deezer.com/playlist/5'),
 ('radio_url', 'https://www.deezer.com/radio/radio-6'),
 ('music_quiz_url', 'https://www.deezer.com/playlist/1000003'),
 -- Ads read by GOAdManager (Gson list of Ad): ad_type 1 banner, 2 interstitial; state 0-2; the
 -- image is the drawable or OTA image ad_<type>_<id>_<image_suffix>_<language code>.
 ('ad_config', '[{"id": 1, "ad_type": "1", "state": "1", "weight": 1, "image_suffix": "png", "link": "https://www.summertime.example/sponsor"},
   {"id": 2, "ad_type": "2", "state": "1", "weight": 1, "image_suffix": "png", "link": "https://www.summertime.example/sponsor"}]');

-- ---------------------------------------------------------------------------------------------
-- Texts (GOTextManager ids)
-- ---------------------------------------------------------------------------------------------
INSERT INTO Texts (foreign_id, type, value) VALUES
 (1, 0, 'Summertime'),
 (2, 0, 'https://www.summertime.example/'),
 (100, 0, 'OK'), (101, 0, 'Cancel'), (102, 0, 'Delete'), (105, 0, 'Close'),
 (110, 0, 'Loading…'), (112, 0, 'Error'), (114, 0, 'Share'),
 (117, 0, 'No application can open this.'), (120, 0, 'See more'), (121, 0, 'Sending…'),
 (123, 0, 'Connect'), (125, 0, 'Yes'), (126, 0, 'No'), (132, 0, 'Facebook'), (133, 0, 'Twitter'),
 (134, 0, 'Instagram'), (139, 0, 'Settings'), (140, 0, 'About'), (143, 0, 'Next'),
 (147, 0, 'The camera needs your permission.'),
 -- Date patterns (SimpleDateFormat), named by the pattern they stand for.
 (10001, 0, 'EEEE d MMM yyyy'), (10002, 0, 'EEE d MMMM'), (10003, 0, 'EE d'), (10004, 0, 'HH:mm'),
 (10005, 0, 'EEEE d MMMM yyyy HH:mm'), (10006, 0, 'EE d MMMM HH:mm'), (10010, 0, 'd MMMM yyyy'),
 (10011, 0, 'd MMM'), (10012, 0, 'HH''h'''), (10014, 0, 'EEE d MMM'), (10015, 0, 'MMM dd'),
 (10016, 0, 'EEE'),
 (20004, 1, 'today'), (20004, 2, 'in %d day'), (20004, 3, 'in %d days'),
 (20005, 1, 'now'), (20005, 2, 'in %d hour'), (20005, 3, 'in %d hours'),
 (20006, 1, 'now'), (20006, 2, 'in %d minute'), (20006, 3, 'in %d minutes'),
 (20012, 1, 'now'), (20012, 2, '%d second ago'), (20012, 3, '%d seconds ago'),
 (20013, 1, 'now'), (20013, 2, '%d minute ago'), (20013, 3, '%d minutes ago'),
 (20014, 1, 'now'), (20014, 2, '%d hour ago'), (20014, 3, '%d hours ago'),
 (20016, 1, 'No news'), (20016, 2, '%d news'), (20016, 3, '%d news'),
 -- HTML lists: "<title>,<header>|<id>-<id>$<id>-<id>" for each list, lists apart with ":".
 (20051, 0, 'Infos,Festival|9001-9002-9004$|165-1656'),
 (9001, 5, 'Getting there'),
 (9001, 4, '<h1>Getting there</h1><p>Summertime takes place on the lake shore. Shuttles leave the station every 15 minutes from 14:00.</p>'),
 (9004, 5, 'Games and more'),
 (9004, 4, '<h1>Games and more</h1><p><a href="internal://feature/quizaudio">Music quiz</a></p><p><a href="internal://feature/taquin">Sliding puzzle</a></p><p><a href="internal://feature/photoframe">Photo booth</a></p><p><a href="internal://feature/musicrecommender">Music recommender</a></p><p><a href="internal://feature/journey">Your journey</a></p>'),
 (9002, 5, 'Tickets'),
 (9002, 4, '<h1>Tickets</h1><p>Day passes and three-day passes are on sale at the gate and online.</p>'),
 (100001, 0, 'https://www.summertime.example/'),
 (50200, 0, 'On stage now'), (50201, 0, 'Timetable'), (50202, 0, 'Next show'),
 (50203, 0, 'Today at %s'), (50204, 0, 'Tomorrow at %s'), (50205, 0, '%1$s at %2$s'),
 (50206, 0, 'The festival is over. See you next summer!'),
 (50207, 0, 'until %s'), (50208, 0, 'at %s'), (50209, 0, 'On air'),
 (50300, 0, 'See full player'), (50401, 0, 'Play or pause'),
 (50700, 0, 'Coming soon'), (50701, 0, 'No internet connection'), (50702, 0, 'Unable to load'),
 (50703, 0, 'Location services are off'), (50704, 0, 'No results'), (50705, 0, 'No pictures yet'),
 (50706, 0, 'No information available'), (50707, 0, 'The service answered with an error (%s)'),
 (50709, 0, 'Nothing matches these filters'), (50710, 0, 'The line-up is coming soon'),
 (50711, 0, 'Artists are coming soon'), (50712, 0, 'The schedule is coming soon'),
 (50713, 0, 'Events are coming soon'), (50714, 0, 'Venues are coming soon'),
 (50715, 0, 'Maps are coming soon'),
 (51100, 0, 'Search'),
 (51300, 0, 'All'), (51301, 0, 'All tags'), (51302, 0, 'Tags'), (51303, 0, 'All venues'),
 (51304, 0, 'Venues'), (51305, 0, 'None'),
 (51521, 0, 'Listen'), (51522, 0, 'Links'), (51523, 0, 'Official website'), (51524, 0, 'Website'),
 (51526, 0, 'Facebook page'), (51527, 0, 'Twitter page'), (51532, 0, 'Shows'), (51535, 0, 'Tickets'),
 (51536, 0, 'Performers'), (51539, 0, 'Events'), (51540, 0, 'Locate'),
 (51541, 0, 'Shared from %s'), (51543, 0, '%1$s at %2$s: %3$s'),
 (51546, 0, 'Friends who like it'),
 (51567, 0, 'Not rated yet'), (51568, 0, 'Not enough ratings yet'),
 (51602, 0, 'Sharing failed'), (51608, 0, 'Shared'),
 (51700, 0, 'far away'), (51701, 0, '%.1f km'), (51702, 0, '%d m'), (51703, 0, '%.1f mi'),
 (51704, 0, '%d yd'), (51705, 0, 'far away'),
 (51804, 0, 'No reminder'),
 (100100, 0, 'Menu'), (100101, 0, 'Back'), (100102, 0, 'What''s on'), (100103, 0, 'Favourites'),
 (100104, 0, 'Audio player'),
 (100400, 0, 'Discover,Shows,Artists,Website,Maps,Playlist,Network,Infos'),
 (100402, 0, 'Sponsor'),
 (100500, 1, 'No favourites yet'), (100500, 2, '%d favourite'), (100500, 3, '%d favourites'),
 (100501, 0, 'Favourites'), (100513, 0, 'Settings'),
 (100514, 0, 'You will be reminded %s before each favourite show.'),
 (100518, 0, 'Log in with Facebook'),
 (100600, 0, 'Map'), (100602, 0, 'Directions'),
 (102000, 0, 'Photos'), (102001, 0, 'Videos'),
 (106801, 0, 'Notifications'), (106802, 0, 'No notifications'),
 (106803, 0, 'Messages from the festival will show here.'),
 (106804, 0, 'Notifications are off'), (106805, 0, 'Turn them on in the settings.'),
 -- Low battery alert: the interval in seconds and the threshold in percent are numbers.
 (110112, 0, '3600'), (110113, 0, '20'), (110114, 0, 'Low battery'),
 (110115, 0, 'Your battery is low. Charging points are at the info stands.'),
 (110116, 0, 'Close'), (110117, 0, 'More');
-- The about page (a template: project name, project version, product version, data version) and
-- a page whose links open the app's own screens.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (1656, 4, '<h1>About</h1><p>%s %s (%s), data %s</p><p><a href="mailto:support@vendor.example">Support</a></p>'),
 (9003, 5, 'Line-up'),
 (9003, 4, '<h1>Line-up</h1><p>Opening night: <a href="internal://artist/1">The Northern Lights</a>. Watch the <a href="internal://teaser/">teaser</a>.</p>');

-- ---------------------------------------------------------------------------------------------
-- Tags
-- ---------------------------------------------------------------------------------------------
INSERT INTO Tags (_id, external_id, object_type, title, color, is_visible_list, is_visible_page) VALUES
 (1, 'rock', 2, 'Rock', '#D32F2F', 1, 1),
 (2, 'electro', 2, 'Electro', '#1976D2', 1, 1),
 (3, 'pop', 2, 'Pop', '#F57C00', 1, 1),
 (4, 'family', 0, 'Family', '#388E3C', 1, 1),
 (5, 'headliner', 1, 'Headliner', '#7B1FA2', 1, 1),
 (6, 'free', 1, 'Free', '#00897B', 1, 1);
INSERT INTO VenueTags (_id, external_id, title, color, can_associate_shows, image_suffix, is_visible_list, is_visible_page, is_visible_map) VALUES
 (101, 'stage', 'Stages', '#FBC02D', 1, NULL, 1, 1, 1),
 (102, 'services', 'Services', '#607D8B', 0, NULL, 1, 1, 1);

-- ---------------------------------------------------------------------------------------------
-- Venues
-- ---------------------------------------------------------------------------------------------
INSERT INTO Venues (_id, title, subtitle, description, gps_latitude, gps_longitude, pin_color, is_rateable, can_associate_shows, sort_order, tags, link1) VALUES
 (1, 'Main Stage', 'On the meadow', 'The big open-air stage, 20,000 people in front of it.', 46.2010, 6.1500, '#FBC02D', 0, 1, 1, ',101,', 'https://www.summertime.example/venues/main'),
 (2, 'Lake Stage', 'By the water', 'A floating stage on the lake shore.', 46.2030, 6.1530, '#FBC02D', 0, 1, 2, ',101,', NULL),
 (3, 'Forest Tent', 'Under the trees', 'Electronic music from dusk till late.', 46.2000, 6.1550, '#FBC02D', 0, 1, 3, ',101,', NULL),
 (4, 'Food Court', 'Eat and drink', 'Twenty food trucks and the bars.', 46.2020, 6.1480, '#607D8B', 0, 0, 4, ',102,', NULL);
INSERT INTO VenuesTags (object_id, tag_id) VALUES (1, 101), (2, 101), (3, 101), (4, 102);

-- ---------------------------------------------------------------------------------------------
-- Artists and events
-- ---------------------------------------------------------------------------------------------
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, sort_order, tags, discoverable, link1) VALUES
 (1, 'The Northern Lights', 'Rock band', 'Four friends from the north play loud guitar rock.', 'Norway', 'Rock', 'photo', 1, ',1,', 1, 'https://www.northernlights.example/'),
 (2, 'Mira Solis', 'Singer', 'Sunny pop songs with a full band.', 'Spain', 'Pop', 'photo', 2, ',3,', 1, 'https://itunes.apple.com/us/album/sunny-side/910'),
 (3, 'Kilowatt', 'DJ', 'Techno sets that last until sunrise.', 'Germany', 'Electro', 'photo', 3, ',2,', 1, NULL),
 (4, 'Amber Fields', 'Folk rock', 'Harmonies and acoustic guitars.', 'Ireland', 'Rock', NULL, NULL, ',1,3,', 0, NULL),
 (5, 'Neon Tide', 'Electro duo', 'Synths, drums and lights.', 'France', 'Electro', NULL, NULL, ',2,', 0, NULL),
 (6, 'Blue Harbour', 'Indie pop', 'Guitar pop from the seaside.', 'United Kingdom', 'Pop', NULL, NULL, ',3,', 0, NULL);
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (1, 1), (2, 3), (3, 2), (4, 1), (4, 3), (5, 2), (6, 3);

INSERT INTO Events (_id, title, subtitle, description, photo_suffix, sort_order, tags, discoverable) VALUES
 (1, 'Opening Parade', 'Through the festival grounds', 'Brass bands and dancers open the festival.', 'photo', 1, ',4,', 1),
 (2, 'Fireworks', 'Over the lake', 'The closing fireworks, seen best from the Lake Stage.', NULL, 2, ',4,', 1);
INSERT INTO EventsTags (object_id, tag_id) VALUES (1, 4), (2, 4);

-- ---------------------------------------------------------------------------------------------
-- Shows: Friday 10, Saturday 11 and Sunday 12 July 2026
-- ---------------------------------------------------------------------------------------------
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, price, link_ticket, sort_order, tags) VALUES
 (1, 0, 1, 1, '2026-07-10', '2026-07-10', '17:00:00', '2026-07-10', '18:00:00', 'Free', NULL, NULL, ',6,'),
 (2, 2, 6, 2, '2026-07-10', '2026-07-10', '18:30:00', '2026-07-10', '19:30:00', NULL, 'https://tickets.summertime.example/', NULL, ''),
 (3, 2, 2, 1, '2026-07-10', '2026-07-10', '20:00:00', '2026-07-10', '21:30:00', NULL, 'https://tickets.summertime.example/', NULL, ',5,'),
 (4, 2, 3, 3, '2026-07-10', '2026-07-10', '23:00:00', '2026-07-11', '01:00:00', NULL, 'https://tickets.summertime.example/', NULL, ''),
 (5, 2, 4, 2, '2026-07-11', '2026-07-11', '18:00:00', '2026-07-11', '19:00:00', NULL, 'https://tickets.summertime.example/', NULL, ''),
 (6, 2, 1, 1, '2026-07-11', '2026-07-11', '21:00:00', '2026-07-11', '22:30:00', NULL, 'https://tickets.summertime.example/', NULL, ',5,'),
 (7, 2, 5, 3, '2026-07-11', '2026-07-11', '23:30:00', NULL, NULL, NULL, 'https://tickets.summertime.example/', NULL, ''),
 (8, 2, 2, 2, '2026-07-12', '2026-07-12', '17:00:00', '2026-07-12', '18:00:00', NULL, 'https://tickets.summertime.example/', NULL, ''),
 (9, 2, 3, 1, '2026-07-12', '2026-07-12', '19:00:00', '2026-07-12', '20:30:00', NULL, 'https://tickets.summertime.example/', NULL, ',5,'),
 (10, 0, 2, 2, '2026-07-12', '2026-07-12', '22:30:00', '2026-07-12', '23:00:00', 'Free', NULL, NULL, ',6,');
INSERT INTO ShowsTags (object_id, tag_id) VALUES (1, 6), (3, 5), (6, 5), (9, 5), (10, 6);

-- Artists who walk in the opening parade.
INSERT INTO Performances (_id, show_id, artist_id, date_start, time_start, date_end, time_end) VALUES
 (1, 1, 6, '2026-07-10', '17:00:00', '2026-07-10', '17:30:00'),
 (2, 1, 4, '2026-07-10', '17:30:00', '2026-07-10', '18:00:00');

-- ---------------------------------------------------------------------------------------------
-- Maps and home screen
-- ---------------------------------------------------------------------------------------------
INSERT INTO Maps (_id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay, overlay_suffix) VALUES
 (1, 'Festival map', 1, 46.2015, 6.1515, 400, 1, 1, 0, NULL);
INSERT INTO VenuesLocations (map_id, venue_id, latitude, longitude) VALUES
 (1, 1, 46.2010, 6.1500), (1, 2, 46.2030, 6.1530), (1, 3, 46.2000, 6.1550), (1, 4, 46.2020, 6.1480);

-- A site plan drawn over no base map: its tiles come with the map update (map-2.zip, version 2).
INSERT INTO Maps (_id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay, overlay_suffix) VALUES
 (2, 'Site plan', 0, 46.2015, 6.1515, 250, 0, 2, 1, '2');
INSERT INTO VenuesLocations (map_id, venue_id, latitude, longitude) VALUES
 (2, 1, 46.2012, 6.1508), (2, 2, 46.2020, 6.1522);

INSERT INTO MobileHomeScreen (_id, date_start, feature_url) VALUES
 (1, NULL, 'discover'),
 (2, '2026-07-10 12:00:00', 'shows');

-- Beacon regions read by GOBeaconRegionProvider: a JSON list of regions, each with its triggers
-- and their actions.
INSERT INTO AppConfiguration (config_key, value) VALUES
 ('beacons_config', '[{"uuid": "f7826da6-4fa2-4e98-8024-bc5b71e0893e", "major": 1, "minor": 1, "is_active": true, "triggers": [{"type": "always", "id": "main-stage", "mode": "onEnter", "range_time": 5, "actions": [{"type": "notify", "id": "1", "title": "Welcome to the Main Stage", "message": "The next show starts soon."}]}]}, {"uuid": "f7826da6-4fa2-4e98-8024-bc5b71e0893e", "major": 1, "minor": 2, "is_active": true, "triggers": [{"type": "always", "id": "info-stand", "mode": "onEnter", "range_time": 5, "actions": [{"type": "open_url", "id": "2", "title": "Festival map", "message": "Find your way around.", "url": "https://www.summertime.example/map"}]}]}, {"uuid": "f7826da6-4fa2-4e98-8024-bc5b71e0893e", "major": 1, "minor": 3, "is_active": true, "triggers": [{"type": "datetime", "id": "opening-2018", "mode": "onEnter", "range_time": 5, "start_date": "2018-07-10 00:00:00", "end_date": "2018-07-12 23:59:59", "actions": [{"type": "notify", "id": "3", "title": "Opening night", "message": "The 2018 opening starts now."}]}]}]');

-- Reminder texts: time before a show (settings) and the reminder message (title, time).
INSERT INTO Texts (foreign_id, type, value) VALUES
 (20008, 1, '%d hour'), (20008, 2, '%d hour'), (20008, 3, '%d hours'),
 (20009, 1, '%d minute'), (20009, 2, '%d minute'), (20009, 3, '%d minutes'),
 (20010, 1, '%1$s starts in %2$d hour'), (20010, 2, '%1$s starts in %2$d hour'), (20010, 3, '%1$s starts in %2$d hours'),
 (20011, 1, '%1$s starts now'), (20011, 2, '%1$s starts in %2$d minute'), (20011, 3, '%1$s starts in %2$d minutes');

-- Fan journey screen: the location button's label and the journey page.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (600018, 0, 'Allow location to record your journey'), (600112, 0, 'https://www.summertime.example/journey');

-- Onboarding steps: Facebook, location and subscribe texts (109010: the subscribe step shows until consent).
INSERT INTO Texts (foreign_id, type, value) VALUES
 (108003, 0, 'Log in with Facebook'), (108004, 0, 'Not now'),
 (108005, 0, 'Allow location'), (108006, 0, 'Allow location'), (108007, 0, 'Not now'),
 (106931, 0, 'Find your way'), (106934, 0, 'Allow location to see where you are on the map.'),
 (106932, 0, 'Location is off'), (106935, 0, 'Turn location on in the settings to see where you are on the map.'),
 (109001, 0, 'Stay tuned'), (109002, 0, 'Get the festival news by e-mail.'),
 (109004, 0, 'News from our partners'), (109005, 0, 'Festival newsletter'),
 (109006, 0, 'Subscribe'), (109007, 0, 'Skip'), (109008, 0, 'Your e-mail'),
 (109009, 0, 'Enter a valid e-mail address'), (109010, 0, 'true');

-- Photos, QR code scanner and form texts: upload form, terms of use, scan button and description.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (102100, 0, 'My photos'), (102103, 0, 'Take a photo'),
 (102407, 0, 'Send a photo'), (102408, 0, 'Title'), (102409, 0, 'Author'), (102411, 0, 'Album:'),
 (102412, 0, 'Please give a title and an author'), (102414, 0, 'Your photo was sent'),
 (102420, 0, 'Your photo could not be sent'),
 (105100, 0, '<p>By sending a photo you allow the festival to show it in the app.</p>'),
 (106105, 0, 'No camera available'),
 (103700, 0, 'Scan a QR code'), (103701, 0, '<p>Scan the QR codes you find on the festival site.</p>'),
 (103702, 0, 'This QR code cannot be opened'),
 (105300, 0, 'The form cannot be shown without a connection');

-- Listen links of the artist detail: the default titles of Spotify and Apple Music links.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (51510, 0, 'Spotify playlist'), (51511, 0, 'Spotify album'), (51512, 0, 'Spotify track'),
 (51513, 0, 'Spotify artist'), (503030, 0, 'Apple Music album'), (503031, 0, 'Apple Music track'),
 (503032, 0, 'Apple Music artist'), (503033, 0, 'Apple Music playlist');

-- Sort order titles of the schedule lists.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (50900, 0, 'By time'), (50901, 0, 'By venue'), (50902, 0, 'By distance'), (50903, 0, 'A-Z'),
 (50904, 0, 'Featured');

-- An artist without shows whose links are listen links (Apple Music, Spotify) and a website.
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, sort_order, tags, discoverable, link1, link2, link3) VALUES
 (7, 'Velvet Static', 'Dream pop', 'Hazy guitars and soft voices.', 'Canada', 'Pop', NULL, NULL, ',3,', 0,
  'https://itunes.apple.com/us/album/velvet-static/1234567', 'https://open.spotify.com/artist/4Z8W4fKeB5YxbusRsdQVPb',
  'https://www.velvetstatic.example/');
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (7, 3);

-- Friends finder texts: onboarding steps, picker and its headers.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (106501, 0, 'Friends'), (106502, 0, 'Turn on your location'), (106503, 0, 'Sign in with Facebook'),
 (106504, 0, 'Allow the app to use your location'),
 (106505, 0, 'Your friends see you on the festival map while you share your position.'),
 (106507, 0, 'Not now'), (106508, 0, 'Find your friends'), (106509, 0, 'Turn on location'),
 (106510, 0, 'Location is off'), (106511, 0, 'Turn on GPS and network location in the settings.'),
 (106513, 0, 'Find your friends on the map'), (106514, 0, 'You can stop sharing at any time.'),
 (106515, 0, 'The friends permission was not given'),
 (106516, 0, 'The app needs your friends list to show them on the map.'),
 (106517, 0, 'Share your position'), (106518, 0, 'Your friends who use the app will see you on the map.'),
 (106525, 0, 'Share my position'), (106526, 0, 'Loading friends'),
 (106527, 0, 'None of your friends shares a position'), (106529, 0, 'Share your position to see your friends'),
 (106536, 0, 'Sign in to see your friends on the map.'), (106537, 0, 'Show my friends on the map');

-- Texts of the favourites, AR, audio, games, recommender, photo booth and map screens.
INSERT INTO Texts (foreign_id, type, value) VALUES
 (100515, 0, 'No favourites yet'), (101700, 0, 'Play'),
 (103600, 0, 'Turn around to find the venues'), (103601, 0, 'Your position is unknown. Turn on location.'),
 (103603, 0, 'Looking for your position…'),
 (101101, 0, 'Share this track'), (101102, 0, 'Share this radio'), (101105, 0, 'Playback error'),
 (101106, 0, 'The track could not be played.'), (101107, 0, 'I am listening to the %s radio'),
 (101112, 0, 'Radio'), (106303, 0, 'Spotify sign-in needed'),
 (106304, 0, 'Log in to Spotify to play this playlist.'), (503000, 0, 'Music streamed by'),
 (503001, 0, 'Listen to the festival playlists on Qobuz'), (503002, 0, 'Discover Qobuz'),
 -- Audio quiz: %s is the festival's name; 103303 is the festival's hashtag.
 (103300, 0, 'Guess the artists of %s!'), (103301, 0, 'Listen to each track and pick its artist.'),
 (103302, 0, 'The quiz could not be loaded'), (103303, 0, '#Summertime'),
 (104200, 0, 'Total score'), (104201, 0, 'Your score'), (104202, 0, 'Your best: %1$s / %2$s'),
 (104203, 0, 'Share on'), (104204, 0, 'Play the contest'), (104205, 0, 'Play again'),
 (104206, 0, 'I scored %1$s points in the music quiz %2$s of %3$s!'),
 (20018, 1, 'No points'), (20018, 2, '+%d point'), (20018, 3, '+%d points'),
 -- Sliding puzzle: %s is the festival's name.
 (104000, 0, 'Moves'), (104001, 0, 'Score'), (104002, 0, 'Time'), (104003, 0, 'Best score'),
 (104004, 0, 'Play'), (104005, 0, 'Start a new game'), (104006, 0, 'Your score'),
 (104007, 0, 'I solved the %1$s puzzle with a score of %2$s in %3$s moves!'),
 (104008, 0, '%s sliding puzzle'), (104009, 0, 'No best score yet'),
 (104010, 0, 'Resume your last game?'), (104011, 0, 'Well done!'), (104013, 0, 'Restart'),
 -- Music recommender.
 (104400, 0, 'Music recommender'), (104401, 0, 'Find the festival artists who match the music you like.'),
 (104402, 0, 'Find my artists'), (104403, 0, 'Where does your music come from?'),
 (104404, 0, 'My favourites'), (104405, 0, 'My Facebook likes'), (104406, 0, 'Recommend'),
 (104500, 0, 'Analysing your music…'), (104600, 0, 'Your artists'), (104601, 0, 'Because you like '),
 (104602, 0, 'No artist matches your music yet'), (104603, 0, 'Start again'),
 (20021, 1, 'No perfect match'), (20021, 2, '%d perfect match'), (20021, 3, '%d perfect matches'),
 (20022, 1, 'No other match'), (20022, 2, '%d other match'), (20022, 3, '%d other matches'),
 -- Photo booth: %1$s is the festival's name, %2$s the app's web address.
 (106000, 0, 'Take a photo'), (106001, 0, 'See the gallery'), (102402, 0, 'Send it to the festival'),
 (102404, 0, 'My photo at %s'), (102406, 0, 'Taken at %1$s with the festival app: %2$s'),
 (106106, 0, 'The photo could not be taken'), (106107, 0, 'The photo was saved to your gallery'),
 -- Maps, friends and beacons.
 (102716, 0, 'No app can show the way'), (102720, 0, 'Name this place'),
 (102721, 0, 'Give your pin a name.'), (102722, 0, 'Rename this place'), (102723, 0, 'Give your pin a new name.'),
 (106521, 0, 'just now'), (106522, 0, '%d min ago'), (106523, 0, 'You are here'),
 (106530, 1, 'You are here'), (106530, 2, '%d min walk'), (106530, 3, '%d min walk'),
 (106601, 0, 'Bluetooth is off'),
 (106603, 0, 'Turn on Bluetooth to get the festival''s messages near the stages.'), (106604, 0, 'Turn on'),
 -- Lists, sharing, rating and the Facebook onboarding step.
 (101300, 0, 'Loading venues…'), (101317, 0, 'Shared on Facebook'), (102900, 0, 'No news yet'),
 (103902, 0, 'Open'), (105800, 0, 'No videos yet'),
 (51564, 0, 'Thanks for your rating'), (51566, 0, 'Rate'),
 (51569, 1, 'No votes'), (51569, 2, '%d vote'), (51569, 3, '%d votes'),
 (106901, 0, 'Share your favourites'), (106902, 0, 'Log in to keep your favourites on all your devices.'),
 (106905, 0, 'Log in with Facebook'), (106906, 0, 'Keep your favourites on all your devices.'),
 (106907, 0, 'See what your friends like.'), (106908, 0, 'Find your friends on the festival map.'),
 (106909, 0, 'Use your account on the festival website.'),
 -- Default titles of an artist's or event's links, by service.
 (51504, 0, 'SoundCloud playlist'), (51505, 0, 'SoundCloud'), (51506, 0, 'Deezer top tracks'),
 (51507, 0, 'Deezer radio'), (51508, 0, 'Deezer playlist'), (51509, 0, 'Deezer album'),
 (51515, 0, 'ARTE Concert'), (51528, 0, 'Myspace'), (51547, 0, 'Bandcamp'), (51548, 0, 'BandPage'),
 (51549, 0, 'Beatport'), (51550, 0, 'Culturebox'), (51551, 0, 'Last.fm'), (51552, 0, 'Mixcloud'),
 (51553, 0, 'MusicBrainz'), (51554, 0, 'Napster'), (51555, 0, 'OpenAura'), (51556, 0, 'Pandora'),
 (51557, 0, 'Red Bull Music Academy'), (51558, 0, 'Resident Advisor'), (51559, 0, 'Vevo'),
 (51560, 0, 'Wikipedia'), (51561, 0, 'YouTube'), (51562, 0, 'Dailymotion'), (51563, 0, 'Vimeo'),
 (503010, 0, 'Qobuz album'), (503011, 0, 'Qobuz track'), (503012, 0, 'Qobuz playlist');

COMMIT;
