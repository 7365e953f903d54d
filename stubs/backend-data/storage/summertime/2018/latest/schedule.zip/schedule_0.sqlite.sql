-- The schedule that an OTA update brings (served zipped as schedule_0.sqlite; BackendServer runs
-- this file through sqlite3): the bundled schedule plus one artist and its show.
.read ../../../../../../../src/main/sqlite/schedule_en.sql
INSERT INTO Artists (_id, title, subtitle, description, country, style, sort_order, tags, discoverable) VALUES
 (8, 'Late Addition', 'Surprise guest', 'Announced after the app was released.', 'Italy', 'Pop', 8, ',3,', 0);
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, price, link_ticket, sort_order, tags) VALUES
 (11, 2, 8, 3, '2026-07-12', '2026-07-12', '21:00:00', '2026-07-12', '22:00:00', NULL, NULL, NULL, '');
