import java.math.BigDecimal;

/**
 * Splits a number into a mantissa and a power-of-ten exponent after rounding to decimalPlaces. For
 * example, 1234.5 with 1 place gives 1.2345 and exponent 3. A value below one keeps decimalPlaces
 * digits after its leading zeros. Zero stays at mantissa 0 and exponent 0.
 */
public class SciNot {

    BigDecimal bigDecimal;

    int exponent = 0;

    float mantissa;

    public SciNot(double number, int decimalPlaces)      {
	bigDecimal = new BigDecimal(number);
	bigDecimal = bigDecimal.setScale(Math.max(decimalPlaces, decimalPlaces + 1 - bigDecimal.precision() + bigDecimal.scale()), BigDecimal.ROUND_HALF_EVEN);
	if (bigDecimal.floatValue() >= 1.f || bigDecimal.floatValue() <= -1.f) {
	    while (bigDecimal.floatValue() >= 10.f || bigDecimal.floatValue() <= -10.f) {
		bigDecimal= bigDecimal.movePointLeft(1);
		exponent++;	
	    }
	} else if (bigDecimal.floatValue() > 0.f) {
	    // If rounding leaves a value that would need more places than it has, moving the point
	    // right still reaches 1. This is because movePointRight does not lose digits.
	    while (bigDecimal.floatValue() < 1.f) {
		bigDecimal= bigDecimal.movePointRight(1);
		exponent--;
	    }	
	} else if (bigDecimal.floatValue() < 0.f) {
	    while (bigDecimal.floatValue() > -1.f) {
		bigDecimal= bigDecimal.movePointRight(1);
		exponent--;
	    }	
	} 
	mantissa = bigDecimal.floatValue();
    }

}
