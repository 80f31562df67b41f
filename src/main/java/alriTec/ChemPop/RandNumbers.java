/*
 * Provides one shared number source that gives java.util.Random values by default. After
 * useStaticSequence and a non-empty setSequence, it instead replays a fixed list of digits in a
 * cycle.
 */
package alriTec.ChemPop;

import java.util.Random;

class RandNumbers {
	private static RandNumbers sInstance = new RandNumbers();
	private Random mRand;
	private boolean mUseStaticSequence;
	private int[] sequence;
	private int index_of_next;
	private int size;
	
	public static RandNumbers get() {
		return sInstance;
	}

	public void useStaticSequence() {
		mUseStaticSequence = true;
	}

	public void useRandomSequence() {
		mUseStaticSequence = false;
	}

	public void setSequence(String array) {
		size = array.length();
		sequence = new int[array.length()];
		for(int i=0;i<array.length();i++) {
			// Subtracting 48 turns the character '0' to '9' into 0 to 9, so "372" becomes {3, 7,
			// 2}; other characters give other offsets.
			sequence[i] = array.charAt(i) - 48;
		}
	}
	
	RandNumbers() {
		mUseStaticSequence = false;
		mRand = new Random();
		sequence = null;
		index_of_next = 0;
		size = 0;
	}
	
	public int nextInt()
	{
		// With a size of 0 it falls back to Random. For "372" it returns 3, 7, 2, 3, and so on,
		// because the index wraps to 0 after the last element.
		if(mUseStaticSequence && size > 0) {
			int rand = sequence[index_of_next++];
			if(index_of_next > size - 1) {
				index_of_next = 0;
			}
			return rand;
		}else{
			return mRand.nextInt();
		}
	}
}
