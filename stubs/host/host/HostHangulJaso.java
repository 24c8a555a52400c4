package host;

import com.cylazo.hanguljaso.HangulJaso;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side shadow (the phone's part) standing in for the native library behind HangulJaso, which
 * is not here. It does the Hangul work for real: the initial consonant of a precomposed syllable
 * comes from the syllable's Unicode arithmetic.
 */
@Implements(HangulJaso.class)
public class HostHangulJaso {
	private static final char SYLLABLE_FIRST = 0xAC00;
	private static final char SYLLABLE_LAST = 0xD7A3;
	/** Syllables per initial consonant: 21 vowels times 28 finals. */
	private static final int PER_CHOSUNG = 21 * 28;
	/** The 19 initial consonants as compatibility jamo. */
	private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	private static final Set<Integer> sHandles = new HashSet<Integer>();
	private static int sNextHandle = 1;

	@Implementation
	protected static synchronized int create() {
		sHandles.add(sNextHandle);
		return sNextHandle++;
	}

	@Implementation
	protected static synchronized void destroy(int handle) {
		sHandles.remove(handle);
	}

	@Implementation
	protected static char getChosung(int handle, char input) {
		if (input < SYLLABLE_FIRST || input > SYLLABLE_LAST) {
			return input;
		}
		return CHOSUNG.charAt((input - SYLLABLE_FIRST) / PER_CHOSUNG);
	}
}
