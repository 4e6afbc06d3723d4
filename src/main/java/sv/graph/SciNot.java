package sv.graph;

import java.math.BigDecimal;

// This class is used to Scale values for display on the waveform forms

public class SciNot 
{
	BigDecimal bigDecimal;
	int exponent = 0;
	float mantissa;

	public SciNot(double d, int decimalPlaces) 
	{
			// The double is converted exactly, so a value like 0.1 carries its full binary
			// expansion until setScale rounds it.
			bigDecimal = new BigDecimal(d);
			// A value below one keeps decimalPlaces digits after its leading zeros.
			bigDecimal = bigDecimal.setScale(Math.max(decimalPlaces, decimalPlaces + 1 - bigDecimal.precision() + bigDecimal.scale()),BigDecimal.ROUND_HALF_EVEN);
			// case 1 number is >= 1 or <=-1...transform to E+X
			if(bigDecimal.floatValue() >= (float)1.0 || bigDecimal.floatValue() <= -(float)1.0)
			{
				// Shifts the decimal point until the magnitude is below 10, e.g. 1234.5 becomes
				// 1.2345 with exponent 3.
				while(bigDecimal.floatValue() >= (float)10.0 || bigDecimal.floatValue() <= -(float)10.0)
				{
					bigDecimal = bigDecimal.movePointLeft(1);
					exponent++;
				}
			} 
			// case 2 number is a possitive number <1...transform to E-X
			else if(bigDecimal.floatValue() > (float)0.0)	
			{
				// Zero takes none of the three branches and keeps exponent 0.
				while(bigDecimal.floatValue() < (float)1.0)
				{
					bigDecimal =bigDecimal.movePointRight(1);
					exponent--;
				}
			} 
			// case 3 number is a negative number >-1...transform to E-X
			else if(bigDecimal.floatValue() < (float)-0.0) 
			{
				while(bigDecimal.floatValue() > -(float)1.0)
				{
					bigDecimal =bigDecimal.movePointRight(1);
					exponent--;
				}
			} 
		// The mantissa is taken as a float, so precision beyond float is lost here.
		this.mantissa = bigDecimal.floatValue();		
	}
}
