/*
 * Groups the Facebook Graph API constants as nested interfaces, whose fields Java makes public,
 * static and final: the API version, HTTP verbs, base URLs, and the request and response keys for
 * the user profile, friends, music and feed calls.
 */
package com.allevan.android.goevent.goframework.facebook;

public interface FacebookGraphApiNode {

    interface GraphApi {

        /**
         * Passed as the Graph API version of the feed post in FacebookShareFragment.
         */
        String VERSION = "v2.8";

        interface Methods {

            String GET = "GET";
            String POST = "POST";
        }

        interface Root {

            String HTTPS = "https://graph.facebook.com/";
            String HTTP = "http://graph.facebook.com/";
        }

        interface User {

            String METHOD = "me";

            String FIELDS = "fields";

            /**
             * Comma-separated Graph field list; each entry has a matching RESULT_ key below.
             */
            String FIELDS_VALUE = "id,name,email,locale,timezone,gender,age_range";

            String RESULT_ID = "id";

            String RESULT_NAME = "name";

            String RESULT_EMAIL = "email";

            String RESULT_LOCALE = "locale";

            String RESULT_TIMEZONE = "timezone";

            String RESULT_GENDER = "gender";

            String RESULT_AGE_RANGE = "age_range";

            String RESULT_AGE_RANGE_MIN = "min";

            String RESULT_AGE_RANGE_MAX = "max";

            interface Friends {

                String METHOD = "/me/friends";

                String PARAM_FIELDS = "id";

                String PARAM_LIMIT = "limit";

                String RESULT_DATA = "data";

                String RESULT_ID = "id";
            }

            interface Bands {

                String METHOD = "/me/music";

                String PARAM_FIELDS = "id,name,category";

                String PARAM_LIMIT = "limit";

                String RESULT_DATA = "data";

                String RESULT_ID = "id";

                String RESULT_NAME = "name";

                String RESULT_CATEGORY = "category";

                String TYPE = "Musician/band";
            }

        }

        /**
         * These keys serve as Bundle keys in FacebookShareFragment and, since that Bundle becomes
         * the request parameters, as the field names of the me/feed post.
         */
        interface Feed {

            String ME_FEED_MESSAGE = "message";

            String ME_FEED_LINK = "link";

            String ME_FEED_NAME = "name";

            String ME_FEED_CAPTION = "caption";

            String ME_FEED_DESCRIPTION = "description";

            String ME_FEED_PICTURE_HREF = "picture";
        }

    }
}
