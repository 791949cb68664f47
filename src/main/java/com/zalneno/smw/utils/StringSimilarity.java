package com.zalneno.smw.utils;

import java.util.Arrays;

/**
 * This class provides minimum edit distance 
 * calculation of Strings outside libraries 
 */
public final class StringSimilarity { // final class => no subclasses
	// calculation of minimum edit distance
	// all chars are counted
	static int[][] memo = new int[8][8];	
	static boolean memoize = true;
	static boolean debug = false;
	static int callCount = 0;
	
	// recursive min.-edit-dist. function using memoize
	// with init memo values = -1
	static int editDistance(String s1, int s1L, int s1R, String s2, int s2L, int s2R) {
		int m;
		if(memoize) {
			if(memo[s1L][s2L] >=0) return memo[s1L][s2L];
		}
		if(s1L > s1R) {	// end of first string
			if (s2L > s2R) m = 0; // end of second string
			else m = s2R - s2L + 1; // insertion: take chars of second string into first string
			// cache 
			if(memoize) memo[s1L][s2L] = m;
			if(StringSimilarity.debug) System.out.println(callCount++ +": m("+s1L+","+s2L+")="+m);
			return m;
		}
		if(s2L > s2R) {	// end of second string
			if (s1L > s1R) m = 0; // end of first string
			else m = s1R - s1L + 1; // delete of chars of first string
			// cache
			if(memoize) memo[s1L][s2L] = m;
			if(StringSimilarity.debug) System.out.println(callCount++ +": m("+s1L+","+s2L+")="+m);
			return m;
		}
		// s1 not empty and s2 not empty
		if (s1.charAt(s1L) == s2.charAt(s2L)) {  // if first letters are identical, they can be ignored
			// Equal leading characters cost nothing.
			m = editDistance(s1, s1L+1 ,s1R, s2, s2L+1, s2R); // try with shifted remaining parts 
			// cache
			if(memoize) memo[s1L][s2L] = m;
			return m;
		}
		else {	// first letters not identical
			// Insertion, deletion and substitution each cost 1.
			m = 1 + minOf3(editDistance(s1, s1L, s1R, s2, s2L+1, s2R),
						   editDistance(s1, s1L+1, s1R, s2, s2L, s2R),
						   editDistance(s1, s1L+1, s1R, s2, s2L+1, s2R )
						   );
			// cache
			if(memoize) memo[s1L][s2L] = m;
			return m;
		}
	}
	
	public static float similarity(String s1, String s2){
		// init memo table, sized to hold every start position of both strings
		if (memoize) {
			// The +1 makes the past-the-end start positions valid indexes.
			memo = new int[s1.length() + 1][s2.length() + 1];
			for(int [] row: memo) Arrays.fill(row, -1);
		}			
		// similarity = 1 / (distance + 1). Identical strings give 1.0; "kitten" and "sitting" have
		// distance 3 and give 0.25.
		float sim = 1f / (editDistance(s1, 0, s1.length()-1, s2, 0, s2.length()-1) +1);		 
		return sim;
	}
	
	static int minOf3(int a, int b, int c) {
		if (a <= b && a <= c) return a;
		if (b <= a && b <= c) return b;
		return c;
	}
	
}
