package lecho.lib.hellocharts.util;

/**
 * Output of {@link ChartMath#computeAxis}: the computed axis values, how many of them are in use,
 * and how many decimal places they need.
 */
public class AxisValues {
    public float[] values = new float[0];
    public int valuesCount;
    public int decimals;
}
