/*
 * Small string helpers: uppercase conversion that strips common Latin accents, first-letter
 * capitalization, and reading a whole InputStream into a String as UTF-8.
 */
package com.allevan.android.goevent.gcframework.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class GCStringUtils
{
	// ==================================================================================================
	// CONSTRUCTOR
	// ==================================================================================================

	private GCStringUtils()
	{
	}

	// ==================================================================================================
	// STATIC METHODS
	// ==================================================================================================

	public static String toUpperCaseSansAccent(String text)
	{
		if (text == null)
		{
			return null;
		}

		// Uppercasing first means only uppercase accented letters need table entries. For example,
		// "café" becomes "CAFÉ", and É, at index 6 of withAccent, maps to the E at index 6 of
		// withoutAccent, giving "CAFE".
		text = text.toUpperCase();
		StringBuilder sb = new StringBuilder();

		// The two strings are parallel tables of 30 characters each; an entry added to one must be
		// added at the same index in the other.
		String withAccent = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ";
		String withoutAccent = "AEIOUAEIOUYAEIOUYAONAEIOUYACOU";

		final int length = text.length();
		for (int index = 0; index < length; index++)
		{
			char ch = text.charAt(index);

			// Characters not in the table, such as other letters, digits and punctuation, are
			// copied unchanged.
			int pos = withAccent.indexOf(ch);
			if (pos > -1)
			{
				sb.append(withoutAccent.charAt(pos));
			}
			else
			{
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	/**
	 * Same mapping as the String version, applied to one character: 'é' is uppercased to 'É' and
	 * then mapped to 'E'.
	 */
	public static char toUpperCaseSansAccent(char ch)
	{
		ch = Character.toUpperCase(ch);

		String withAccent = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ";
		String withoutAccent = "AEIOUAEIOUYAEIOUYAONAEIOUYACOU";

		int pos = withAccent.indexOf(ch);
		if (pos > -1)
		{
			ch = withoutAccent.charAt(pos);
		}

		return ch;
	}

	public static String capitalize(String text)
	{
		// Null and empty strings are returned unchanged.
		if (TextUtils.isEmpty(text))
		{
			return text;
		}

		StringBuilder sb = new StringBuilder(text);
		// Only the first character changes: "hello world" becomes "Hello world".
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

		return sb.toString();
	}

	/**
	 * Reads the stream to its end as UTF-8 in 1024-char chunks and closes it. Returns null for a
	 * null stream or for any IOException, including an unsupported encoding.
	 */
	public static String fromInputStream(InputStream is)
	{
		if (is == null)
		{
			return null;
		}

		String result = null;
		try
		{
			Writer writer = new StringWriter();
			Reader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			int nbRead;
			char[] buffer = new char[1024];
			while ((nbRead = reader.read(buffer)) > 0)
			{
				writer.write(buffer, 0, nbRead);
			}
			is.close();
			result = writer.toString();
		}
		catch (IOException ioex)
		{
			// just ignore exceptions and return null
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				// just ignore exceptions
			}
		}

		return result;
	}
}
