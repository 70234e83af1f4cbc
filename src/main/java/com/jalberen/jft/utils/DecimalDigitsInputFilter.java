/*
 * Limits typed money amounts to two digits after the decimal point by trimming any text inserted
 * after an existing dot.
 */
package com.jalberen.jft.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框金额的过滤器
 */

public class DecimalDigitsInputFilter implements InputFilter {
    //小数位数的长度
    private static final int MAX_DECIMAL_PLACES = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // 判断长度为0的数据
        if ("".equals(source.toString())){
            return null;
        }

        //此处是校验小数长度
        String[] strArray = dest.toString().split("\\.");
        if (strArray.length > 1){
            int dotIndex = dest.toString().indexOf('.');
            // Counts the decimals the edit would leave, minus the allowed two. For example, dest
            // "12.3" with "456" typed at the end (dstart=dend=4) gives 1-0+3-2=2, so only "4" is
            // kept.
            int decimalDigits = strArray[1].length() - (dend - dstart) + (end - start) - MAX_DECIMAL_PLACES;
            if (dstart > dotIndex && decimalDigits > 0){
                return source.subSequence(start,end - decimalDigits);
            }
        }
        return null;
    }
}
