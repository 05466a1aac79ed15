package m2soft.rdsystem.servlet.filter;

import java.util.Random;

/**
 * Random parts of the response filter's key ([random]["98"][left shift][random]).
 */
public class BitShift {

	static Random random = new Random();

	public static String getRandomNumberString() {
		return String.valueOf(1000 + random.nextInt(9000));
	}
}
