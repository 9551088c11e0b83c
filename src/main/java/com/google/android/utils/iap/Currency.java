/*
 * Looks up a display symbol for an ISO 4217 currency code. A static map from each currency to one
 * available locale that uses it is built once, when the class loads, and getCurrencySymbol formats
 * the symbol in that locale.
 */
package com.google.android.utils.iap;

import java.util.Comparator;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class Currency {

    private static SortedMap<java.util.Currency, Locale> currencyLocaleMap;

    static {
        // Currency does not implement Comparable, so the TreeMap orders and matches currencies by
        // their three-letter code.
        currencyLocaleMap = new TreeMap<java.util.Currency, Locale>(new Comparator<java.util.Currency>() {
            @Override
            public int compare(java.util.Currency first, java.util.Currency second) {
                return first.getCurrencyCode().compareTo(second.getCurrencyCode());
            }
        });

        // Locales whose currency can't be resolved throw and are skipped. When several locales
        // share a currency, put keeps the last one seen.
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                java.util.Currency currency = java.util.Currency.getInstance(locale);
                currencyLocaleMap.put(currency, locale);
            } catch (Exception e) {
            }
        }
    }

    static java.util.Currency getCurrency(String isoCode) {
        return java.util.Currency.getInstance(isoCode);
    }

    public static String getCurrencySymbol(String isoCode) {
        String result = "";
        // A null code throws NullPointerException, which is caught so an empty string is returned.
        // A currency missing from the map has the same result, since getSymbol then gets a null
        // locale. An unknown code's IllegalArgumentException is not caught. Stripping word
        // characters turns, for example, "US$" into "$".
        try {
            java.util.Currency currency = getCurrency(isoCode);
            if (currencyLocaleMap != null && currency != null) {
                //Remove all word characters from the symbol
                result = currency.getSymbol(currencyLocaleMap.get(currency)).replaceAll("\\w", "");
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return result;
    }

}
