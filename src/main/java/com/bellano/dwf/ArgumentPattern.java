/*
 * Holds a sequence of integers as an opcode argument pattern and sums them, with a fixed set of
 * shared instances built once from the private arrays above them. A pattern is either taken as
 * given or built by interleaving two equal-length arrays. sumPattern totals whatever array ends up
 * held, and counts a null array as zero.
 */
package com.bellano.dwf;

/**
 * ArgumentPattern - an opcode argument pattern, held as an array of integers.
 */
public class ArgumentPattern 
{
	private static final int[] NULL_PATTERN = null;
	private static final int[] PATTERN_4_2 = { 4, 2 };
	private static final int[] PATTERN_1_3 = { 1, 3 };
	private static final int[] PATTERN_4_3_1_3 = { 4, 3, 1, 3 };
	private static final int[] PATTERN_2_2 = { 2, 2 };
	private static final int[] PATTERN_4_2_ALT = { 4, 2 };
	
	private static final int[] PATTERN_8_2 = { 8, 2 };
	private static final int[] PATTERN_2_2_2_4 = { 2, 2, 2, 4 };
	private static final int[] PATTERN_4_2_4_4 = { 4, 2, 4, 4 };
	private static final int[] PATTERN_8_2_8_4 = { 8, 2, 8, 4 };
	private static final int[] PATTERN_4_2_8_2 = { 4, 2, 8, 2 };
	private static final int[] PATTERN_4_2_2_2_2_2 = { 4, 2, 2, 2, 2, 2 };
	private static final int[] PATTERN_8_2_2_2 = { 8, 2, 2, 2 };
	private static final int[] PATTERN_8_3_1_3_1_3 = { 8, 3, 1, 3, 1, 3 };
	private static final int[] PATTERN_8_3_1_3 = { 8, 3, 1, 3 };
	private static final int[] PATTERN_4_3_1_3_2_3_1_3 = { 4, 3, 1, 3, 2, 3, 1, 3 };
	private static final int[] PATTERN_1_5 = { 1, 5 };
	
	// static members, which represent all available opcode argument patterns
	
	public static final ArgumentPattern NULL_ARGS = new ArgumentPattern(NULL_PATTERN);
	public static final ArgumentPattern ARGS_4_2 = new ArgumentPattern(PATTERN_4_2);
	public static final ArgumentPattern ARGS_1_3 = new ArgumentPattern(PATTERN_1_3);
	public static final ArgumentPattern ARGS_4_3_1_3 = new ArgumentPattern(PATTERN_4_3_1_3);
	public static final ArgumentPattern ARGS_2_2 = new ArgumentPattern(PATTERN_2_2);
	public static final ArgumentPattern ARGS_4_2_ALT = new ArgumentPattern(PATTERN_4_2_ALT);
	
	public static final ArgumentPattern ARGS_8_2 = new ArgumentPattern(PATTERN_8_2);
	public static final ArgumentPattern ARGS_2_2_2_4 = new ArgumentPattern(PATTERN_2_2_2_4);
	public static final ArgumentPattern ARGS_4_2_4_4 = new ArgumentPattern(PATTERN_4_2_4_4);
	public static final ArgumentPattern ARGS_8_2_8_4 = new ArgumentPattern(PATTERN_8_2_8_4);
	public static final ArgumentPattern ARGS_4_2_8_2 = new ArgumentPattern(PATTERN_4_2_8_2);
	public static final ArgumentPattern ARGS_4_2_2_2_2_2 = new ArgumentPattern(PATTERN_4_2_2_2_2_2);
	public static final ArgumentPattern ARGS_8_2_2_2 = new ArgumentPattern(PATTERN_8_2_2_2);
	public static final ArgumentPattern ARGS_8_3_1_3_1_3 = new ArgumentPattern(PATTERN_8_3_1_3_1_3);
	public static final ArgumentPattern ARGS_8_3_1_3 = new ArgumentPattern(PATTERN_8_3_1_3);
	public static final ArgumentPattern ARGS_4_3_1_3_2_3_1_3 = new ArgumentPattern(PATTERN_4_3_1_3_2_3_1_3);
	public static final ArgumentPattern ARGS_1_5 = new ArgumentPattern(PATTERN_1_5);
	
	private int[] pattern; // Array of integers containing the pattern.
	private boolean interleaved; // Set by the constructor that interleaves two arrays.
	
	/**
	 * Leaves pattern null, so sumPattern returns 0 and getPattern returns null.
	 */
	public ArgumentPattern()
	{
	}
	
	/**
	 * Keeps the given array itself rather than a copy, so later changes to that array show through
	 * getPattern and sumPattern.
	 */
	public ArgumentPattern(int[] pattern)
	{
		this.pattern = pattern;
	}
	
	/**
	 * Interleaves the two arrays element by element, with constants at even indexes and varlength
	 * at odd ones; for example {4, 8} and {2, 3} give {4, 2, 8, 3}. If either array is null or
	 * their lengths differ, pattern stays null, yet interleaved is still set to true.
	 */
	public ArgumentPattern(int[] constants, int[] varlength)
	{
		if( constants != null && varlength != null && constants.length == varlength.length)
		{
			pattern = new int[constants.length * 2];
			for(int i=0; i<constants.length; ++i) 
			{
				pattern[i*2] = constants[i];
				pattern[i*2+1] = varlength[i];
			}
		}
		
		interleaved = true;
	}
	
	/**
	 * Returns the held array itself, which may be null.
	 */
	public int[] getPattern()
	{
		return this.pattern;
	}
	
	/**
	 * Adds every entry of the pattern; for {4, 2, 8, 3} the result is 17, and a null pattern gives
	 * 0.
	 */
	public int sumPattern()
	{
		int nSum = 0;
		if( this.pattern != null)
		{
			for(int i=0; i<this.pattern.length; ++i)
				nSum += pattern[i];
		}
		return nSum;
	}
}
