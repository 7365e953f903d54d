package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GCHtmlUtils
{
	// ==================================================================================================
	// INTERFACE DEFINITIONS
	// ==================================================================================================

	public static interface OnPrepareWebContentListener
	{
		/**
		 * Receives the finished page from deliverContent, which runs inside onPostExecute, so this
		 * callback always runs on the UI thread.
		 */
		void onWebContentPrepared(String content);
	}

	// ==================================================================================================
	// STATIC FIELDS
	// ==================================================================================================

	private static StringBuilder colorBuilder = new StringBuilder();

	// ==================================================================================================
	// PUBLIC STATIC METHODS
	// ==================================================================================================

	public static void startPreparingWebContent(Context context, String content, OnPrepareWebContentListener listener)
	{
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		PrepareWebContentTask task = new PrepareWebContentTask(context, content, listener);
		// execute must be called from the UI thread; the single null argument reaches loadContent,
		// which never reads it.
		task.execute((Void) null);
	}

	// ==================================================================================================
	// PRIVATE STATIC METHODS
	// ==================================================================================================

	/**
	 * Wraps web content into the default HTML template, using the app's
	 * default color identifiers. This method should only be called from a
	 * function that will load content in background.
	 *
	 * @param context the current context of your application
	 * @param content the string containing HTML data of your content
	 */
	private static String prepareWebContent(Context context, String content)
	{
		// The ten identifiers map in order onto bgcolor, textcolor, textLink, textLinkPressed,
		// buttonText, buttonBackground, buttonTextPressed, buttonBackgroundPressed, h1 and h2.
		return getPreparedWebContent(context, content, "application_general_background", "text", "text_link",
				"text_pressed", "button_text", "button_background", "button_text_pressed", "button_background_pressed",
				"list_cell_title", "list_cell_text");
	}

	/**
	 * Each color argument is an identifier that htmlColor resolves, not a CSS value. content is
	 * passed to String.format as an argument rather than as part of the format string, so percent
	 * signs inside it are copied unchanged, and it is inserted as raw HTML. The method runs
	 * synchronously and does one file check per image reference.
	 */
	public static String getPreparedWebContent(Context context, String content, String bgcolor, String textcolor,
			String textLink, String textLinkPressed, String buttonText, String buttonBackground,
			String buttonTextPressed, String buttonBackgroundPressed, String h1, String h2)
	{
		// The positional specifiers tie this template to the format call below: %1$s is the
		// background and %2$s the body and content-div text. %3$s and %4$s are the link and
		// pressed-link colors, and %5$s to %8$s the button text, background, pressed text and
		// pressed background (%6$s appears three times). %9$s and %10$s color h1 and h2, and %11$s
		// is the content. Because the whole template is a format string, any literal percent sign
		// added to the CSS must be written as %%.
		String htmlTemplate = // template html !
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
						+ "<head>"
						+ "   <meta http-equiv=\"content-type\" content=\"application/xhtml+xml; charset=utf-8\" />"
						+ "   <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no, width=device-width\" />"
						+ "   <meta name=\"author\" content=\"Example Media\" />" + "   <style type=\"text/css\">"
						+ "       * {" + "           padding:0;" + "           margin:0;" + "       }" + "" + "       body {"
						+ "           background-color:%1$s;" + "           padding:10px;"
						+ "           font-family:AppFontRegular, sans-serif;" + "           font-size:14px;"
						+ "           color:%2$s;" + "       }" + "" + "       a, a:visited {" + "           color:%3$s;"
						+ "           text-decoration:underline;"
						+ "           -webkit-tap-highlight-color: rgba(0, 0, 0, 0);" + "       }" + "" + "" + ""
						+ "       a:hover, a:active {" + "           color:%4$s;"
						+ "           text-decoration:underline;" + "       }" + "" + "       img {"
						+ "           margin:4px 0;" + "       }" + "" + "       em {" + "           font-style:italic;"
						+ "           font-family:AppFontItalic, sans-serif;" + "       }" + "" + "" + ""
						+ "       strong, b, h1, h2 {" + "           font-weight:bold;"
						+ "           font-family:AppFontBold, sans-serif;" + "       }" + "" + "" + "" + ""
						+ "       p, ul, h1, h2 {" + "           padding-top:5px;" + "           padding-bottom:5px;"
						+ "       }" + "" + "" + "" + "       p:first-child, ul:first-child, h1:first-child, h2:first-child {"
						+ "           padding-top:0;" + "       }" + "" + "" + ""
						+ "       p:last-child, ul:last-child, h1:last-child, h2:last-child {"
						+ "           padding-bottom:0;" + "       }" + "" + "" + "" + "       h1 {"
						+ "           font-size:18px;" + "           color:%9$s;" + "       }" + "" + "" + ""
						+ "       h2 {" + "           font-size:16px;" + "           color:%10$s;" + "       }" + "" + ""
						+ "       ul, ol {" + "           margin-left:30px;" + "       }" + "" + "       ul {"
						+ "           list-style-type:disc;" + "       }" + "" + "       ul > li, ol > li {"
						+ "           padding-top:2px;" + "       }" + "" + "       ul > li:first-child, ol > li:first-child {"
						+ "           padding-top:0;" + "       }" + "" + "" + "" + "" + ""
						+ "       div#content{" + "           margin: 12px;" + "           padding: 12px;" + "       }" + ""
						+ "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "       .android {" + "" + "" + "" + "" + ""
						+ "" + "" + "       }" + "" + "       .iphone, .blackberry {" + "           display:none;" + "" + ""
						+ "       }" + "" + "" + "       .android-blackberry {" + "" + "       }" + "" + ""
						+ "       .android-iphone {" + "" + "       }" + "" + "" + "       .blackberry-iphone {" + ""
						+ "           display:none;" + "       }" + "" + "" + "" + "       div#content{"
						+ "           padding:5px;" + "           color:%2$s;" + "       }" + "" + "       p.small {"
						+ "           font-size:12px;" + "       }" + "" + "       p.extrasmall {"
						+ "           font-size:10px;" + "       }" + "" + "       /* Button - General style */"
						+ "       a.button, a.button:visited {" + "           border-radius: 4px;" + "" + "           "
						+ "           color:%5$s;" + "           " + "           background: %6$s;"
						+ "           background: -webkit-gradient(linear, left top, left bottom, from(%6$s), to(%6$s));"
						+ "           " + "           padding: 10px 15px;" + "           line-height:52px;" + "           "
						+ "           cursor: pointer;" + "           " + "           text-decoration: none;"
						+ "           vertical-align: middle;" + "       }" + "" + "       a.button:hover, a.button:active {"
						+ "           color:%7$s;" + "           text-decoration: none;" + "" + ""
						+ "           background: %8$s;" + "       }" + "" + "       /* Button - Default colors */"
						+ "       a.button.light, a.button.grey {"
						+ "           border-bottom: 1px solid rgba(0,0,0,.2);" + "       }" + ""
						+ "       a.button.grey, a.button.grey:visited {" + "           background: #eee;"
						+ "           background: -webkit-gradient(linear, left top, left bottom, from(#eee), to(#eee));"
						+ "           color: #000;" + "       }" + "" + "       .button.grey:hover, "
						+ ".button.grey:active {" + "           background: #ccc;" + "       }" + ""
						+ "       /* Button - Specific images from font */"
						+ "       @font-face {" + "           font-family: 'Pictos';"
						+ "           src: url('file:///android_asset/pictos.otf') format('opentype');"
						+ "           font-weight: normal;" + "           font-style: normal;" + "       }"
						+ "       a.button:before {" + "           font-family: 'Pictos';"
						+ "           font-size: 24px;" + "           letter-spacing: 0.3em;" + "       }" + ""
						+ "       a.button.persons:before { content: 'g'; }"
						+ "       a.button.info:before { content: 'i'; }"
						+ "       a.button.link:before { content: 'j'; }"
						+ "       a.button.hearh:before { content: 'h'; }"
						+ "       a.button.music:before { content: 'm'; }"
						+ "       a.button.bubbles:before { content: 'q'; }"
						+ "       a.button.clock:before { content: 't'; }"
						+ "       a.button.camera:before { content: 'v'; }"
						+ "       a.button.bubble:before { content: 'w'; }"
						+ "       a.button.tags:before { content: 'z'; }"
						+ "       a.button.twitter:before { content: 'B'; }"
						+ "       a.button.cloud:before { content: 'C'; }"
						+ "       a.button.web:before { content: 'G'; }"
						+ "       a.button.home:before { content: 'H'; }"
						+ "       a.button.mail:before { content: 'M'; }"
						+ "       a.button.news:before { content: 'N'; }"
						+ "       a.button.suitcase:before { content: 'O'; }"
						+ "       a.button.star:before { content: 'S'; }"
						+ "       a.button.plane:before { content: 'T'; }"
						+ "       a.button.person:before { content: 'U'; }"
						+ "       a.button.video:before { content: 'V'; }"
						+ "       a.button.wifi:before { content: \"'\"; }"
						+ "       a.button.localize:before { content: '@'; }"
						+ "       a.button.caddy:before { content: '$'; }"
						+ "       a.button.flag:before { content: '^'; }"
						+ "       a.button.sound:before { content: '>'; }"
						+ "       a.button.help:before { content: '?'; }"
						+ "       a.button.tel:before { font-family: ''; content: '\u2706'; font-size: 28px; vertical-align:middle; }"
						+ "" + "   </style>" + "</head>" + "<body>" + "   <div id=\"content\">" + "   %11$s" + "   </div>"
						+ "</body>" + "</html>";

		// Replace the color tags of template with the values of our color
		// manager
		final String fullHTMLContent = String.format(htmlTemplate, htmlColor(context, bgcolor),
				htmlColor(context, textcolor), htmlColor(context, textLink), htmlColor(context, textLinkPressed),
				htmlColor(context, buttonText), htmlColor(context, buttonBackground),
				htmlColor(context, buttonTextPressed), htmlColor(context, buttonBackgroundPressed),
				htmlColor(context, h1), htmlColor(context, h2), content);

		// Rewrite the content to point to the local resources for images
		StringBuffer sb = new StringBuffer();
		// Looked up once per call and shared by every image lookup in the loop.
		String resourcesPath = GOFileUtils.getResourcesPath(context);
		Matcher matcher = Pattern.compile("image://([^\"]+)").matcher(fullHTMLContent);
		while (matcher.find())
		{
			String imageFileName = matcher.group(1);
			File image = new File(resourcesPath + File.separator + imageFileName);
			if (image.exists())
			{
				matcher.appendReplacement(sb, "file://" + image.getAbsolutePath());
			}
			else // Or fallback on assets resources
			{
				matcher.appendReplacement(sb, "file:///android_asset/" + imageFileName);
			}
		}
		// Copies the text after the last match, or the whole page when nothing matched, into the
		// buffer; without it the page would end at the final image reference.
		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Converts a color identifier into a CSS rgba() string, scaling the 0 to 255 alpha channel to
	 * the 0 to 1.0 fraction CSS expects. For example, opaque red 0xFFFF0000 gives rgba(255, 0, 0,
	 * 1.0).
	 */
	public static String htmlColor(Context context, String colorIdentifier)
	{
		int color = GOColorManager.from(context).getColor(colorIdentifier);

		// colorBuilder is a single static buffer reused by every call. Clearing it first keeps the
		// previous color out of the result, and toString copies the text out before the next call
		// overwrites it.
		colorBuilder.setLength(0);
		colorBuilder.append("rgba(");
		colorBuilder.append(Color.red(color));
		colorBuilder.append(", ");
		colorBuilder.append(Color.green(color));
		colorBuilder.append(", ");
		colorBuilder.append(Color.blue(color));
		colorBuilder.append(", ");
		// Float division keeps the fraction: an alpha of 128 yields 0.5019608, where integer
		// division would give 0 for every alpha below 255.
		colorBuilder.append(Color.alpha(color) / 255.0f);
		colorBuilder.append(")");

		return colorBuilder.toString();
	}

	// ==================================================================================================
	// INNER CLASS DEFINITIONS
	// ==================================================================================================

	private static class PrepareWebContentTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Kept for the lifetime of the task; it is used on the background thread for the color
		 * lookups and the resources path.
		 */
		private Context context;

		private String content;

		private OnPrepareWebContentListener listener;

		public PrepareWebContentTask(Context context, String content, OnPrepareWebContentListener listener)
		{
			this.context = context;
			this.content = content;
			this.listener = listener;
		}

		/**
		 * Runs on AsyncTask's worker thread and delegates to loadContent; the returned page
		 * becomes onPostExecute's argument.
		 */
		@Override
		protected String doInBackground(Void... params)
		{
			return loadContent(params);
		}

		/**
		 * Runs on the UI thread once doInBackground has returned, passing the page on to
		 * deliverContent.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			deliverContent(result);
		}

		// Overridable methods
		protected String loadContent(Void... params)
		{
			// Always uses the default color identifiers from prepareWebContent.
			return prepareWebContent(context, content);
		}

		protected void deliverContent(String result)
		{
			super.onPostExecute(result);

			// A null listener is allowed; the page is then built and discarded.
			if (listener != null)
			{
				listener.onWebContentPrepared(result);
			}
		}
	}
}
