package sv.graph;

final public class NumberString
{
	/** Trims the digits of a formatted number, keeping more decimals
	 *  for smaller step sizes d and fewer for larger whole parts.
	 */
	public static String fix(String s, double d)
	{
		StringBuffer sb = new StringBuffer(s);
		int iDecIdx, iExpIdx, iLastIdx;

		// Get indice of decimal part
		iDecIdx = sb.indexOf(".");
		if(iDecIdx == -1)
			return sb.toString();

		// Get indice of scientific notation part
		iExpIdx = sb.indexOf("E");

		// Get indice of last digit
		iLastIdx = sb.length();

		// Offset for a leading minus sign
		int signOffset = 0;

		// A leading minus adds one to every position compared with the decimal point index.
		if (s.startsWith("-") )
			signOffset = 1;

		// Keep more decimals for small step sizes
		if (d <= .00001)
			iDecIdx = iDecIdx + 6;
		else if (d <= .0001)
			iDecIdx = iDecIdx + 5;
		else if (d <= .001)
			iDecIdx = iDecIdx + 4;
		else if (d <= .01)
			iDecIdx = iDecIdx + 3;
		else if (d <= .1)
			iDecIdx = iDecIdx + 2;

		// Default when a step-size branch moved iDecIdx: keep three more digits past that point.
		int start = iDecIdx+3;
		int end = iLastIdx;

		// No scientific notation
		if (iExpIdx == -1)
		{
			// large whole part: drop the decimals
			if (iDecIdx >= 3+signOffset)
			{
				start = iDecIdx+1;
				end   = iLastIdx;
			}
			// keep a few digits after leading zeros
			else if (s.startsWith("0.00") || s.startsWith("-0.00"))
			{
				// For "0.00123456" with no sign, characters from index 7 on are deleted, giving
				// "0.00123".
				if (iLastIdx > 7+signOffset)
				{
					start = 7+signOffset;
					end   = iLastIdx;
				}
			}
			else if (s.startsWith("0.0") || s.startsWith("-0.0"))
			{
				if (iLastIdx > 6+signOffset)
				{
					start = 6+signOffset;
					end   = iLastIdx;
				}
			}
			else if (s.startsWith("0.") || s.startsWith("-0."))
			{
				if (iLastIdx > 5+signOffset)
				{
					start = 5+signOffset;
					end   = iLastIdx;
				}
			}
			else if (iLastIdx > 4+signOffset)
			{
				start = 4+signOffset;
				end   = iLastIdx;
			}
		}
		// Scientific notation
		else
		{
			// Keeps three digits after the point and the exponent, for example "1.234567E5" gives
			// "1.234E5".
			start = iDecIdx+4+signOffset;
			end   = iExpIdx;
		}

		// Errors from positions past the end are ignored and the string is returned unchanged.
		try { sb.delete(start, end); }
		catch (Exception e) { }

		return sb.toString();
	}

	/** remove trailing zeros from a number */
	public static String fix(String s)
	{
		StringBuffer sb = new StringBuffer(s);

		// Only zeros after a point are fraction digits; "100" and an exponent such as "E10" keep theirs.
		while (sb.indexOf(".") != -1 && sb.indexOf("E") == -1 && sb.toString().endsWith("0"))
		{
			sb = sb.deleteCharAt( sb.length()-1);
		}

		return sb.toString();
	}

	public static String fixDecimal(String s)
	{
		int numDecimals = 4;

		System.out.println("NumberString::fixDecimal - " + s);

		int iDecIdx;

		// Get indice of decimal part
		iDecIdx = new StringBuffer(s).indexOf(".");
		if(iDecIdx == -1)
		{
			System.out.println("  " + s);
			return s;
		}

		s = NumberString.fix(s);

		// The exponent of scientific notation is kept whole and put back after the mantissa is cut.
		int iExpIdx = s.indexOf("E");
		String exponent = (iExpIdx == -1) ? "" : s.substring(iExpIdx);
		StringBuffer sb = new StringBuffer((iExpIdx == -1) ? s : s.substring(0, iExpIdx));

		// iDecIdx is taken before trailing zeros are removed; removal never touches anything
		// before the point when one exists.
		int numSi = iDecIdx;
		int numSd = sb.length() - iDecIdx-1;
		int numSe = 0;

		if (s.startsWith("-") )
		{
			numSe = 1;

			// Remove sign from calculation
			numSi = numSi -1;
		}

		// Fewer decimals for longer whole parts
		if (numSi >= 3)
			numDecimals = 0;
		else if (numSi == 2)
			numDecimals = 2;
		else if (numSi == 1)
			numDecimals = 3;

		// For "12.34567": two whole digits allow two decimals, so length becomes 2+2+0+1 and gives
		// "12.34".
		if (numSd > numDecimals)
			sb.setLength(numSi+numDecimals+numSe+1);
		sb.append(exponent);

		System.out.println("  " + sb.toString());
		return sb.toString();
	}
}
