/*
 * Pins down how SmartDialer turns typed keys into a pattern. globs runs that pattern through
 * SQLite's GLOB as a substring match in a throwaway in-memory database, and highlight reads back
 * the single span that highlightName adds.
 */
package com.brivonia.smartdialer;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the dialer's T9 search and its highlight rest on. */
@RunWith(RobolectricTestRunner.class)
public class SmartDialerTest {
	static SmartDialer typed(String keys) {
		SmartDialer d = new SmartDialer();
		d.AddChar('9'); // Clear must drop what came before
		d.Clear();
		for (char ch : keys.toCharArray()) d.AddChar(ch);
		return d;
	}


	static boolean globs(String value, SmartDialer d) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			android.database.sqlite.SQLiteStatement st = db.compileStatement("SELECT ? GLOB ?");
			st.bindString(1, value);
			// The dialer's toString is its pattern, and the stars around it let it match anywhere
			// in the value.
			st.bindString(2, "*" + d + "*");
			return st.simpleQueryForLong() == 1;
		} finally {
			db.close();
		}
	}

	/** Span of the highlight put on text, or null when highlightName says no match. */
	static int[] highlight(SmartDialer d, String text, boolean ignoreCase) {
		SpannableString s = new SpannableString(text);
		boolean found = d.highlightName(s, d.GetPattern(), ignoreCase);
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		// highlightName adds at most one span, and none when it reports no match.
		assertEquals(found ? 1 : 0, spans.length);
		return found ? new int[] {s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])} : null;
	}

	@Test
	public void digitsStandForThemselvesAndTheirLettersInEitherCase() {
		SmartDialer d = typed("726");
		// GLOB (as SearchContact runs it) is case-sensitive, so both cases must be in the pattern.
		assertTrue(globs("Sam", d));
		assertTrue(globs("mr SAM", d));
		assertTrue(globs("+1 726 000", d));
		assertFalse(globs("Tom", d));
		// The matched letters must be adjacent, so a hyphen between them breaks the match.
		assertFalse(globs("S-am", d));
		// 0 and 1 have no letters; * is the star key, not a wildcard.
		assertTrue(globs("0101", typed("01")));
		assertFalse(globs("a b", typed("01")));
		assertTrue(globs("*21#", typed("*2")));
		assertFalse(globs("121", typed("*2")));
		// The search bar's text is taken as it is.
		assertEquals("ann", typed("ann").toString());
	}

	@Test
	public void highlightMarksTheFirstMatchOrSaysThereIsNone() {
		SmartDialer d = typed("266");
		// Keys 2, 6, 6 match A, n, n at 0 to 3 in Anna. In Bob Conn the first match is Con, at 4
		// to 7; Bob Stone has no such run at all.
		assertArrayEquals(new int[] {0, 3}, highlight(d, "Anna Bell", true));
		assertArrayEquals(new int[] {4, 7}, highlight(d, "Bob Conn", true));
		// No match in the name: the adapter falls back to the number, where it matches.
		assertNull(highlight(d, "Bob Stone", true));
		assertArrayEquals(new int[] {3, 6}, highlight(d, "555266", true));
		// Typed letters (search bar, LIKE) match in either case only when asked to.
		assertArrayEquals(new int[] {5, 8}, highlight(typed("ann"), "Carl ANNA", true));
		assertNull(highlight(typed("ann"), "Carl ANNA", false));
		// A star is matched as it is, and nothing typed highlights nothing.
		assertArrayEquals(new int[] {1, 2}, highlight(typed("*"), "1*2", true));
		assertNull(highlight(typed(""), "Anna", true));
	}
}
