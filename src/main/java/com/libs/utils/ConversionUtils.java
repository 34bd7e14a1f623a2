/*
 * Formats ruler lengths for display, turning inch values into a whole number plus a fraction in
 * 32nds reduced to lowest terms.
 */
package com.libs.utils;

public final class ConversionUtils {

    private ConversionUtils() {

    }

    public static void convertInchFractions(float inches, int[] array) {

        int denum = 32;
        int wholeInches = (int) inches;
        // Rounds the fractional part to the nearest 32nd: 2.75 gives 24/32, which the loop reduces
        // to 3/4; 2.99 rounds to 32/32, reduces to 1/1 and carries into array[0] as 3.
        int numer = (int) ((Math.abs(inches) - Math.abs(wholeInches)) * denum + 0.5);

        // Divide numerator and denominator by two if both numerator and denominator are even number
        while (numer % 2 == 0 && denum % 2 == 0) {
            numer /= 2;
            denum /= 2;
        }
        array[2] = denum;
        array[1] = numer;
        // numer / denum is 1 only when rounding reached a whole inch, otherwise 0.
        array[0] = numer / denum + wholeInches;
    }

    public static String getFormattedRulerString(String unit, boolean isInchFraction, float length, int[] array) {

        String formattedString;
        if (unit.equals("inch") && isInchFraction) {
            ConversionUtils.convertInchFractions(length, array);
            // Values under one inch print only the fraction, e.g. 0.5 gives 1/2"; a denominator of
            // 1 means no fraction remains.
            if (length > 0 && length < 1 && array[2] != 1) {
                formattedString = array[1] + "/" + array[2] + "\"";
            } else if (length % 1 != 0 && array[2] != 1) {
                formattedString = array[0] + " " + array[1] + "/" + array[2] + "\"";
            } else {
                formattedString = array[0] + "\"";
            }
        } else {
            formattedString = length + " " + unit;
        }

        return formattedString;
    }
}
