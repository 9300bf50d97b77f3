/*
 * Builds two patterns side by side from typed keys, one for the database search and one as a Java
 * regular expression, and colours the first regex match in a name. Clear empties both, so they
 * always describe the same key sequence.
 */
package com.brivonia.smartdialer;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pattern of the typed keys for the dialer search. A digit stands for itself and its keypad
 * letters in either case (GLOB is case-sensitive), any other character for itself. toString() is
 * the GLOB (or LIKE) pattern that ContactManager.SearchContact wraps, GetPattern() the same match as
 * a regular expression for highlightName.
 */
public class SmartDialer
{
	/**
	 * Indexed by digit; 0 and 1 have no letters, so '0' adds just "[0]".
	 */
	static final String[] KEY_LETTERS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
	static final int HIGHLIGHT_COLOR = 0xFFFF9800;
	
	StringBuilder mGlob = new StringBuilder();
	StringBuilder mRegex = new StringBuilder();
	
	public void Clear()
	{
		mGlob.setLength(0);
		mRegex.setLength(0);
	}
	
	/**
	 * Example: '2' adds "[2abcABC]"; '*', '?' and '[' go in brackets, where GLOB takes them as
	 * they are.
	 */
	public void AddChar(char ch)
	{
		if(ch >= '0' && ch <= '9')
		{
			String letters = KEY_LETTERS[ch - '0'];
			// The upper case uses Locale.US, so the set does not depend on the device locale.
			String set = "[" + ch + letters + letters.toUpperCase(Locale.US) + "]";
			mGlob.append(set);
			mRegex.append(set);
		}
		else
		{
			// In the regex every other character is quoted, so "." matches only a dot.
			mGlob.append("*?[".indexOf(ch) >= 0 ? "[" + ch + "]" : String.valueOf(ch));
			mRegex.append(Pattern.quote(String.valueOf(ch)));
		}
	}
	
	@Override
	public String toString()
	{
		return mGlob.toString();
	}
	
	public String GetPattern()
	{
		return mRegex.toString();
	}
	
	/**
	 * Colours the first match of pattern in text and says whether there was one. An empty
	 * pattern matches nothing.
	 */
	public boolean highlightName(Spannable text, String pattern, boolean ignoreCase)
	{
		if(pattern.length() == 0)
			return false;
		// With ignoreCase the non-digit characters match in either case too; the digit sets
		// already hold both cases.
		Matcher m = Pattern.compile(pattern, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
		if(!m.find())
			return false;
		// Exclusive at both ends, so text added at either edge of the match does not take the
		// colour.
		text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return true;
	}
}
