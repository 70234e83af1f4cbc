/*
 * Floating-point helpers for chart axes: stepping a float or double to its neighbouring
 * representable value, tolerance comparison, one-digit rounding, number formatting into a char
 * array without allocation, and axis tick generation. computeAxis uses roundToSignificant to pick
 * the step and nextUp to widen the upper bound so the last tick survives rounding. formatValue
 * uses powersOfTen to scale decimals. All methods are static and keep no state beyond that
 * constant table.
 */
package lecho.lib.hellocharts.util;

public class ChartMath {
    
    /**
     * Scale factors indexed by decimal count; formatValue accepts decimalPrecision 0 to 6, one per
     * entry.
     */
    public final static int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000};
    
    // Returns the adjacent float towards positive infinity.
    public static float nextUp(final float value) {
        if (Float.isNaN(value) || value == Float.POSITIVE_INFINITY) {
            return value;
        } else {
            // Adding 0f turns -0 into +0, so zero steps to Float.MIN_VALUE. Raw bits grow with
            // magnitude, so +1 moves a positive value up and -1 moves a negative value towards
            // zero, which is also up; NEGATIVE_INFINITY becomes -MAX_VALUE.
            return Float.intBitsToFloat( Float.floatToRawIntBits(value+0f) + (value >= 0 ? 1 : -1) );
        }
    }
    
    // Returns the adjacent double towards positive infinity.
    public static double nextUp(final double value) {
        if (Double.isNaN(value) || value == Double.POSITIVE_INFINITY) {
            return value;
        } else {
            // Same bit stepping as the float version, on the 64-bit pattern.
            return Double.longBitsToDouble( Double.doubleToRawLongBits(value+0d) + (value >= 0 ? 1 : -1) );
        }
    }

    // Returns the adjacent float towards negative infinity.
    public static float nextDown(final float value) {
        if (Float.isNaN(value) || value == Float.NEGATIVE_INFINITY) {
            return value;
        } else if (value == 0) {
            // Zero is handled apart because subtracting one from the bit pattern of +0 would not
            // give a neighbouring number.
            return -Float.MIN_VALUE;
        } else {
            // A positive value shrinks by one bit step and a negative one grows in magnitude;
            // POSITIVE_INFINITY becomes MAX_VALUE.
            return Float.intBitsToFloat( Float.floatToRawIntBits(value) + (value > 0 ? -1 : 1) );
        }
    }
    
    // Returns a value just below the given double.
    public static double nextDown(final double value) {
        if (Double.isNaN(value) || value == Double.NEGATIVE_INFINITY) {
            return value;
        } else if (value == 0) {
            return -Float.MIN_VALUE;
        } else {
            return Double.longBitsToDouble( Double.doubleToRawLongBits(value) + (value > 0 ? -1 : 1) );
        }
    }
    
    /**
     * True when the difference is within absoluteEpsilon, else when it is within relativeEpsilon
     * times the larger magnitude; 1000 and 1001 with epsilons 0.1 and 0.01 give diff 1 > 0.1 but 1
     * <= 10.01, so true. The absolute test covers values near zero, where the relative bound
     * shrinks to nothing.
     */
    public static boolean approximatelyEqual(float a, float b, float absoluteEpsilon, float relativeEpsilon) {
        final float diff = Math.abs(a - b);
        if (diff <= absoluteEpsilon) {
            return true;
        }
        final float absA = Math.abs(a);
        final float absB = Math.abs(b);
        final float largest = (absA > absB) ? absA : absB;
        return diff <= largest * relativeEpsilon;
    }
    
    /**
     * Rounds a double to a float with one significant digit.
     */
    public static float roundToSignificant(double value) {
        // digit is the power of ten at or just above the magnitude: 25 gives log10 1.40 and digit
        // 2, and 0.034 gives -1.47 and digit -1.
        int digit = (int)(float)Math.ceil((float)Math.log10(value < 0 ? -value : value));
        float multiplier = (float)Math.pow(10.0, 1 - digit);
        // Scaling by 10^(1-digit) leaves one digit before the point to round: 25 becomes 2.5,
        // rounds to 3, and scales back to 30; 0.034 becomes 3.4, rounds to 3, and scales back to
        // 0.03.
        return (float)Math.round(value * multiplier) / multiplier;
    }
    
    /**
     * Writes the value's characters right-aligned so that they end just before numberIndex
     * and returns the number of characters written.
     */
    public static int formatValue(final char[] dst, float value, int numberIndex, int decimalPrecision, char separatorChar) {
        // Precisions beyond the table write only a '.', and a zero value writes only '0' whatever
        // the precision. Digits are written backwards, so the caller must leave enough room to the
        // left of numberIndex.
        if (decimalPrecision >= powersOfTen.length) {
            dst[numberIndex - 1] = '.';
            return 1;
        } else if (value == 0f) {
            dst[numberIndex - 1] = '0';
            return 1;
        }
        
        int digit = 0;
        boolean flagNegative = false;
        if (value < 0) {
            flagNegative = true;
            value = -value;
        }
        
        if (decimalPrecision > powersOfTen.length) decimalPrecision = powersOfTen.length - 1;
        // Scales the value to an integer of its shown digits: 3.14 at precision 2 gives 314.
        long val = Math.round(value * powersOfTen[decimalPrecision]);
        int next = numberIndex - 1;
        // Emits digits from the least significant. The loop runs on after val reaches zero until
        // precision+1 digits exist, so fractions keep their leading zeros. For 314 at precision 2
        // it writes 4, then 1, then the separator, then 3, giving 3.14 and a count of 4.
        while (val != 0 || digit < decimalPrecision + 1) {
            int modulo = (int)(val % 10);
            val /= 10;
            int position = next -- ;
            dst[position] = (char)(modulo + '0');
            // digit counts every character written, so the separator's slot is added too.
            if(++ digit == decimalPrecision) {
                dst[next --] = separatorChar;
                digit ++;
            }
        }
        
        // A separator in the last written slot means no integer digit was emitted: 0.3 at
        // precision 1 writes 3 and the separator, and this adds the leading 0.
        if (dst[next + 1] == separatorChar) { // NOTE ".3 => 0.3"
            dst[next --] = '0';
            digit ++;
        }
        if (flagNegative) {
            dst[next --] = '-';
            digit ++;
        }
        
        // Characters written, sign included; the text occupies dst[numberIndex - result] through
        // dst[numberIndex - 1].
        return digit;
    }
    
    /**
     * Computes evenly spaced axis values between start and stop, using an interval
     * rounded to one significant digit.
     */
    public static void computeAxis(float start, float stop, int maxNumOfLabel, AxisAutoValues points) {
        final double range = stop - start;
        // No labels, or an empty or reversed range, yields zero values.
        if (maxNumOfLabel == 0 || range <= 0) {
            points.values = new float[]{};
            points.valuesNumber = 0;
            return;
        }
        // Raw step range/maxNumOfLabel cut to one significant digit: 0 to 100 with 5 labels gives
        // 20.
        final double intervalPrecise = roundToSignificant(range / maxNumOfLabel);
        {
            int numOfDigits = (int)Math.log10(intervalPrecise);
            double placeMulti = Math.pow(10, numOfDigits);

            // Leading digit of the step for steps of 1 or more: 20 gives 2, and 7 gives 7.
            int multiOfInterval = (int)(intervalPrecise / placeMulti);
            double interval = intervalPrecise;
            // Leading digits 6 to 9 are raised to the next power of ten, so a step of 7 becomes
            // 10.
            if (multiOfInterval > 5) {
                interval = Math.floor(placeMulti * 10.0);
            }
    
            // The first tick is the smallest multiple of the step not below start; end is the
            // largest multiple not above stop, nudged up one ulp so accumulated error cannot drop
            // the last tick.
            double out = Math.ceil(start / interval) * interval;
            double end = nextUp(Math.floor(stop / interval) * interval);
            int messagePosition = 0;
            // Counts ticks with the same additions the fill loop uses, so the count matches the
            // values written: 0 to 100 by 20 gives 6.
            for (double point = out; point <= end; point += interval) {
                messagePosition ++;
            }
    
            points.valuesNumber = messagePosition;
            
            // The existing array is reused when big enough; only the first valuesNumber entries
            // are valid, and later entries keep old values.
            if(points.values.length < messagePosition) {
                points.values = new float[messagePosition];
            }
            
            for (int i = 0; i < messagePosition; ++ i) {
                points.values[i] = (float)out;
                out += interval;
            }
            // Decimals needed to show the step: 0.2 gives 1, 0.02 gives 2, and steps of 1 or more
            // give 0.
            points.decimals = (interval < 1.0) ? (int) Math.ceil(-Math.log10(interval)) : 0;
        }
        return;
    }
    
}
