package com.cylazo.dhwr.global.gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's handwriting recognition engine, which is not served here. It keeps the
 * ink for real and recognizes a few single-stroke shapes from it: in the gesture mode 0x7F a
 * right-to-left stroke is backspace (8) and a left-to-right one is space (31); in a character
 * mode a near-vertical stroke is "l", "I" or "1", a closed loop "o", "O" or "0" (letters as the
 * case types allow, digits with the 0x82 mode), and in the Korean mode 101 a stroke going right
 * then down is "ㄱ" and one going down then right "ㄴ". Any other ink gives no candidate.
 */
public class DHWR {
	public static final int DTYPE_NONE = 0;
	public static final int DTYPE_LOWERCASE = 1;
	public static final int DTYPE_UPPERCASE = 2;
	public static final int DTYPE_JOHAP = 4;
	public static final int DTYPE_CONSONANT = 8;

	private static final int MODE_GESTURE = 0x7F;
	private static final int MODE_KOREAN = 101;
	private static final int MODE_DIGIT = 0x82;
	private static final int MIN_STROKE = 10;

	private static final List<List<int[]>> sInk = new ArrayList<List<int[]>>();
	private static List<int[]> sStroke = new ArrayList<int[]>();
	private static int[][] sModes = new int[0][];
	private static int sCandidates = 10;
	private static final int[] sArea = new int[5];

	public static int Create() {
		InkClear();
		return 0;
	}

	public static void Close() {
		InkClear();
	}

	public static void SetAttribute(int type, int[][] modes, int modeCount, int[] candidates) {
		sModes = new int[modeCount][];
		for (int i = 0; i < modeCount; i++) {
			sModes[i] = modes[i].clone();
		}
		sCandidates = candidates[0];
	}

	public static void SetWritingArea(int left, int top, int right, int bottom, int lineHeight) {
		sArea[0] = left;
		sArea[1] = top;
		sArea[2] = right;
		sArea[3] = bottom;
		sArea[4] = lineHeight;
	}

	public static void AddPoint(short x, short y) {
		sStroke.add(new int[] { x, y });
	}

	public static void EndStroke() {
		if (!sStroke.isEmpty()) {
			sInk.add(sStroke);
			sStroke = new ArrayList<int[]>();
		}
	}

	public static void GetInkCount(int[] count) {
		count[0] = sInk.size();
	}

	public static void InkClear() {
		sInk.clear();
		sStroke = new ArrayList<int[]>();
	}

	/** Writes zero-separated candidates ending in a double zero; returns 0. */
	public static int Recognize(char[] result) {
		List<String> cands = new ArrayList<String>();
		if (sInk.size() == 1) {
			List<int[]> stroke = sInk.get(0);
			for (int[] mode : sModes) {
				addCandidates(cands, stroke, mode[0], mode[1]);
			}
		}
		// Upper case last, so that no letter stands next to its other case.
		List<String> upper = new ArrayList<String>();
		for (String cand : cands) {
			if (!cand.equals(cand.toLowerCase())) {
				upper.add(cand);
			}
		}
		cands.removeAll(upper);
		cands.addAll(upper);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cands.size() && i < sCandidates; i++) {
			sb.append(cands.get(i)).append('\0');
		}
		sb.append('\0');
		java.util.Arrays.fill(result, '\0');
		sb.getChars(0, Math.min(sb.length(), result.length), result, 0);
		return 0;
	}

	private static void addCandidates(List<String> cands, List<int[]> stroke, int mode, int type) {
		int[] first = stroke.get(0);
		int[] last = stroke.get(stroke.size() - 1);
		int minX = first[0], maxX = first[0], minY = first[1], maxY = first[1];
		for (int[] p : stroke) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		int w = maxX - minX, h = maxY - minY;
		boolean horizontal = w >= MIN_STROKE && w >= 3 * h;
		boolean vertical = h >= MIN_STROKE && h >= 3 * w;
		boolean loop = !horizontal && !vertical && Math.min(w, h) >= MIN_STROKE
				&& Math.hypot(last[0] - first[0], last[1] - first[1]) < Math.max(w, h) / 4.0;
		if (mode == MODE_GESTURE) {
			if (horizontal) {
				cands.add(String.valueOf((char) (last[0] < first[0] ? 8 : 31)));
			}
		} else if (mode == MODE_KOREAN) {
			if ((type & DTYPE_CONSONANT) != 0 && !horizontal && !vertical && !loop) {
				addConsonant(cands, stroke, first, last);
			}
		} else if (mode == MODE_DIGIT) {
			if (vertical || loop) {
				cands.add(vertical ? "1" : "0");
			}
		} else if (vertical || loop) {
			if ((type & DTYPE_LOWERCASE) != 0) {
				cands.add(vertical ? "l" : "o");
			}
			if ((type & DTYPE_UPPERCASE) != 0) {
				cands.add(vertical ? "I" : "O");
			}
		}
	}

	/** Splits the stroke at the point farthest from its chord: ㄱ is right then down, ㄴ down then right. */
	private static void addConsonant(List<String> cands, List<int[]> stroke, int[] first, int[] last) {
		int[] corner = first;
		double best = -1;
		for (int[] p : stroke) {
			double d = Math.abs((last[0] - first[0]) * (first[1] - p[1]) - (first[0] - p[0]) * (last[1] - first[1]));
			if (d > best) {
				best = d;
				corner = p;
			}
		}
		int dx1 = corner[0] - first[0], dy1 = corner[1] - first[1];
		int dx2 = last[0] - corner[0], dy2 = last[1] - corner[1];
		if (dx1 >= MIN_STROKE && Math.abs(dy1) * 2 < dx1 && dy2 >= MIN_STROKE && Math.abs(dx2) * 2 < dy2) {
			cands.add("ㄱ");
		} else if (dy1 >= MIN_STROKE && Math.abs(dx1) * 2 < dy1 && dx2 >= MIN_STROKE && Math.abs(dy2) * 2 < dx2) {
			cands.add("ㄴ");
		}
	}
}
