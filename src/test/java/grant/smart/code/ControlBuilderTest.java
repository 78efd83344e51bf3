/*
 * Checks the check digit ControlBuilder appends: the EAN-13 digit for 12 data digits and the UPC-A
 * digit for 11.
 */
package grant.smart.code;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ControlBuilderTest {

	@Test
	public void checkDigitsWeighTheRightPositions() {
		assertEquals("4006381333931", ControlBuilder.getEANFullCode("400638133393"));
		assertEquals("036000291452", ControlBuilder.getUPCFullCode("03600029145"));
	}

	@Test
	public void aSumEndingInZeroGivesCheckDigitZero() {
		// Weighted 1,3 from the left, the sum is 1 + 3×3 = 10, so the check digit is 0, not 10;
		// the UPC case is 3×1 + 7 = 10.
		assertEquals("1000000000030", ControlBuilder.getEANFullCode("100000000003"));
		assertEquals("100000000700", ControlBuilder.getUPCFullCode("10000000070"));
	}
}
