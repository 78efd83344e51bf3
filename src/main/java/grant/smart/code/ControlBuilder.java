/*
 * Builds full codes by appending a check digit: one set of digit positions is weighted 3, the
 * other 1, and the digit added brings the weighted sum up to a multiple of 10, or is 0 when it
 * already is one. The EAN method weights odd indexes by 3, the UPC method even indexes.
 */
package grant.smart.code;

public class ControlBuilder {
	public static String getEANFullCode(String value)
	{
		int chetVal = 0;
		int nechetVal = 0;
		// Needs at least 12 digits and reads only the first 12. Example: 400638133393 gives an
		// odd-index sum of 23 and an even-index sum of 20; 23*3+20=89, so 1 is appended.
		for(int index = 0; index < 6; index++){
			chetVal += Integer.valueOf(value.substring(index * 2 + 1, index * 2 + 2));
			nechetVal += Integer.valueOf(value.substring(index * 2, index * 2 + 1));
		}
		int controlNumber = 10 - (chetVal * 3 + nechetVal) % 10;
		if (controlNumber == 10)
			controlNumber = 0;
		return value + String.valueOf(controlNumber);
	}
	
	public static String getUPCFullCode(String value)
	{
			int v1 = Integer.valueOf(value.substring(0, 1));
			int v2 = Integer.valueOf(value.substring(2, 3));
			int v3 = Integer.valueOf(value.substring(4, 5));
			int v4 = Integer.valueOf(value.substring(6, 7));
			int v5 = Integer.valueOf(value.substring(8, 9));
			int v6 = Integer.valueOf(value.substring(10, value.length()));
			int u1 = Integer.valueOf(value.substring(1, 2));
			int u2 = Integer.valueOf(value.substring(3, 4));
			int u3 = Integer.valueOf(value.substring(5, 6));
			int u4 = Integer.valueOf(value.substring(7, 8));
			int u5 = Integer.valueOf(value.substring(9, 10));
			int chetVal = v1 + v2 + v3 + v4 + v5 + v6;
			int nechetVal = u1 + u2 + u3 + u4 + u5;
			int controlNumber = 10 - (chetVal * 3 + nechetVal) % 10;
			if (controlNumber == 10)
				controlNumber = 0;
			return value + controlNumber + "";
	}
}
