/*
 * Converts body weight and height between unit codes, computes the body mass index, and maps a BMI
 * to a localized category text and a color. Weight and height codes both run from 0 to 3, so a
 * code only has meaning within its own family. Callers convert to kilograms and meters with
 * getWeight and getHeight, feed the results to calculateBMI, and pass that value to getText and
 * getColor. Those two test identical cut points, so the text and the color always agree.
 */
package com.fenrovia.android.diabetes;

import android.content.Context;

public class BmiTools {
	
	public static final int HEIGHT_METER 		= 0;
	public static final int HEIGHT_CENTIMETER 	= 1;
	public static final int HEIGHT_FEET 		= 2;
	public static final int HEIGHT_INCHES 		= 3;
	
	public static final int WEIGHT_KILOGRAMS 	= 0;
	public static final int WEIGHT_GRAMS 		= 1;
	public static final int WEIGHT_STONES 		= 2;
	public static final int WEIGHT_POUNDS 		= 3;
	

	/**
	 * BMI cut points in kg/m². getText and getColor compare with strict less-than, so a value
	 * exactly on a cut point belongs to the higher band.
	 */
	public static final double UNDERWEIGHT_VERY_SEVERELY 	= 15.0;
	public static final double UNDERWEIGHT_SEVERELY 		= 16.0;
	public static final double UNDERWEIGHT					= 18.5;
	public static final double NORMALWEIGHT					= 25.0;
	public static final double OVERWEIGHT					= 30.0;
	public static final double OBESE1						= 35.0;
	public static final double OBESE2						= 40.0;
	public static final double OBESE3						= 50.0;	
	
	/**
	 * Returns the localized name of a weight unit, or null for a code outside 0 to 3.
	 */
	public static String getUnitWeight(Context context, int code) {
		String result = null;
		switch (code) {
			case WEIGHT_GRAMS:
				result = context.getString(R.string.weight_grams);
				break;
			case WEIGHT_POUNDS:
				result = context.getString(R.string.weight_pounds);
				break;
			case WEIGHT_STONES:
				result = context.getString(R.string.weight_stone);
				break;
			case WEIGHT_KILOGRAMS:
				result = context.getString(R.string.weight_kilograms);
				break;
		}
		return result;
	}
	
	public static String getUnitHeight(Context context, int code) {
		String result = null;
		switch (code) {
			case HEIGHT_CENTIMETER:
				result = context.getString(R.string.height_centimeter);
				break;
			case HEIGHT_FEET:
				result = context.getString(R.string.height_feet);
				break;
			case HEIGHT_INCHES:
				result = context.getString(R.string.height_inches);
				break;
			case HEIGHT_METER:
				result = context.getString(R.string.height_meter);
				break;
		}
		return result;
	}	
	
	/**
	 * Returns the first band whose upper bound exceeds the value; the second band ends at
	 * UNDERWEIGHT_SEVERELY+1, which is 17.0. So 24.9 gives table41, 25.0 gives table51, and 40.0
	 * or more gives table81.
	 */
	public static String getText(Context context, double value) {
		
		if (value < UNDERWEIGHT_SEVERELY)
			return context.getString(R.string.table11);
		if (value < UNDERWEIGHT_SEVERELY+1)
			return context.getString(R.string.table21);
		if (value < UNDERWEIGHT)
			return context.getString(R.string.table31);
		if (value < NORMALWEIGHT)
			return context.getString(R.string.table41);
		if (value < OVERWEIGHT)
			return context.getString(R.string.table51);
		if (value < OBESE1)
			return context.getString(R.string.table61);
		if (value < OBESE2)
			return context.getString(R.string.table71);
		
		return context.getString(R.string.table81);
	}
	
	/**
	 * Uses exactly the comparisons of getText, so the color for a value always belongs to the same
	 * band as its text.
	 */
	public static int getColor(Context context, double value) {
		
		if (value < UNDERWEIGHT_SEVERELY)
			return context.getResources().getColor(R.color.bmi_underweight_strong);
		if (value < UNDERWEIGHT_SEVERELY+1)
			return context.getResources().getColor(R.color.bmi_underweight_moderate);
		if (value < UNDERWEIGHT)
			return context.getResources().getColor(R.color.bmi_underweight_light);
		if (value < NORMALWEIGHT)
			return context.getResources().getColor(R.color.bmi_normalweight);
		if (value < OVERWEIGHT)
			return context.getResources().getColor(R.color.bmi_obesity_preobese);
		if (value < OBESE1)
			return context.getResources().getColor(R.color.bmi_obesity_grade1);
		if (value < OBESE2)
			return context.getResources().getColor(R.color.bmi_obesity_grade2);
		
		return context.getResources().getColor(R.color.bmi_obesity_grade3);
	}	
	
	/**
	 * Expects kilograms and meters; 70 kg at 1.75 m gives 70 / 3.0625 ≈ 22.86. A zero height
	 * yields infinity, or NaN when the weight is zero too, because double division does not throw.
	 */
	public static double calculateBMI(double weightKilograms, double heightMeter) {
		
		// weight / (height * height) 
		return weightKilograms / (heightMeter * heightMeter);
	}
	
	/**
	 * An unknown code pair yields the factor -1, so the result comes back negated rather than
	 * failing. For example, 10 stones to kilograms gives 10 × 6.3503 = 63.503.
	 */
	public static double getWeight(double inWeight, int fromCode, int toCode) {
		
		double factor = getFactorWeight(fromCode, toCode);
		
		return inWeight * factor;
	}
	
	public static double getHeight(double inHeight, int fromCode, int toCode) {
		
		double factor = getFactorHeight(fromCode, toCode);
		
		return inHeight * factor;
	}	
	
	/**
	 * Equal codes return 1 before any lookup. Every other listed ordered pair returns a fixed
	 * factor. An unlisted pair, such as one with a code outside 0 to 3, breaks out of the inner
	 * switch and returns -1.
	 */
	public static double getFactorWeight(int fromCode, int toCode) {
		
		if (fromCode == toCode)
			return 1;
		
		switch (fromCode) {
			case WEIGHT_KILOGRAMS:
				switch (toCode) {
					case WEIGHT_GRAMS:		return 1000;
					case WEIGHT_POUNDS:		return 2.204624420183800;
					case WEIGHT_STONES: 	return 0.157472875297230;
				}
				break;
			case WEIGHT_GRAMS: 
				switch (toCode) {
					case WEIGHT_KILOGRAMS:	return 0.001;
					case WEIGHT_POUNDS:		return 0.002204624420183800;
					case WEIGHT_STONES: 	return 0.000157472875297230;
				}
				break;
			case WEIGHT_POUNDS: 
				switch (toCode) {
					case WEIGHT_KILOGRAMS:	return 0.453592;
					case WEIGHT_GRAMS:		return 453.592;
					case WEIGHT_STONES: 	return 0.071428436451821;
				}
				break;
			case WEIGHT_STONES: 
				switch (toCode) {
					case WEIGHT_KILOGRAMS:	return 6.3503;
					case WEIGHT_GRAMS:		return 6350.3;
					case WEIGHT_POUNDS: 	return 14.000026455493;
				}
				break;
		}
		
		return -1;
	}
	
	/**
	 * Uses the same lookup scheme as getFactorWeight, for height codes; 6 feet to centimeters
	 * gives 6 × 30.48 = 182.88.
	 */
	public static double getFactorHeight(int fromCode, int toCode) {
		
		if (fromCode == toCode)
			return 1;
		
		switch (fromCode) {
			case HEIGHT_METER:
				switch (toCode) {
					case HEIGHT_CENTIMETER:	return 100;
					case HEIGHT_FEET:		return 3.280839895013100;
					case HEIGHT_INCHES: 	return 39.370388743218000;
				}
				break;
			case HEIGHT_CENTIMETER: 
				switch (toCode) {
					case HEIGHT_METER:		return 0.01;
					case HEIGHT_FEET:		return 0.032808398950131;
					case HEIGHT_INCHES: 	return 0.393703887432180;
				}
				break;
			case HEIGHT_FEET: 
				switch (toCode) {
					case HEIGHT_METER:		return 0.3048;
					case HEIGHT_CENTIMETER:	return 30.4800;
					case HEIGHT_INCHES: 	return 12.0000944889330;
				}
				break;
			case HEIGHT_INCHES: 
				switch (toCode) {
					case HEIGHT_METER:		return 0.0253998;
					case HEIGHT_CENTIMETER:	return 2.53998;
					case HEIGHT_FEET: 		return 0.083332677165354;
				}
				break;
		}
		
		return -1;
	}
}
