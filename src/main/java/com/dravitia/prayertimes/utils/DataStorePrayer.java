/*
 * Maps a country name to a stored string of two numbers joined by "@@@", such as "1@@@6" for
 * Pakistan. The first number is 0 or 1 and the second lies between 2 and 16. These equal the
 * values of PrayerTimeConstant's Shafi/Hanfi and calculation-method constants; for example, 6 is
 * the value of Islamic_University_Karachi. The lookup keeps no state and answers "" for any
 * country it does not list.
 */
package com.dravitia.prayertimes.utils;

import java.util.HashMap;

public class DataStorePrayer {
    public static String getMaslakData(String country) {
        // The table is rebuilt on every call, so each lookup allocates and fills a fresh map of 65
        // entries.
        HashMap<String, String> maslakHashMap = new HashMap<>();
        maslakHashMap.put("Pakistan", "1@@@6");
        maslakHashMap.put("India", "1@@@6");
        maslakHashMap.put("Bangladesh", "1@@@6");
        maslakHashMap.put("Turkey", "1@@@9");
        maslakHashMap.put("Egypt", "1@@@2");
        maslakHashMap.put("Iraq", "1@@@2");
        maslakHashMap.put("Afghanistan", "1@@@6");
        maslakHashMap.put("Uzbekistan", "1@@@9");
        maslakHashMap.put("China", "1@@@9");
        maslakHashMap.put("Syria", "1@@@2");
        maslakHashMap.put("Kazakhstan", "1@@@9");
        maslakHashMap.put("Russia", "1@@@9");
        maslakHashMap.put("Tajikistan", "1@@@9");
        maslakHashMap.put("Jordan", "1@@@16");
        maslakHashMap.put("Libya", "1@@@2");
        maslakHashMap.put("Kyrgyzstan", "1@@@9");
        maslakHashMap.put("Turkmenistan", "1@@@9");
        maslakHashMap.put("Palestinian", "1@@@9");
        maslakHashMap.put("Germany", "1@@@9");
        maslakHashMap.put("Lebanon", "1@@@2");
        // From here every entry starts with 0 instead of 1, except Bahrain further down, which has
        // 1.
        maslakHashMap.put("Nigeria", "0@@@2");
        maslakHashMap.put("Algeria", "0@@@2");
        maslakHashMap.put("Sudan", "0@@@2");
        maslakHashMap.put("Morocco", "0@@@9");
        maslakHashMap.put("Mali", "0@@@9");
        maslakHashMap.put("Senegal", "0@@@9");
        maslakHashMap.put("Burkina Faso", "0@@@9");
        maslakHashMap.put("Tunisia", "0@@@9");
        maslakHashMap.put("Guinea", "0@@@9");
        maslakHashMap.put("Ivory Coast", "0@@@9");
        maslakHashMap.put("Chad", "0@@@9");
        maslakHashMap.put("Uganda", "0@@@9");
        maslakHashMap.put("Ghana", "0@@@9");
        maslakHashMap.put("Mauritania", "0@@@9");
        maslakHashMap.put("Sierra Leone", "0@@@9");
        maslakHashMap.put("Indonesia", "0@@@12");
        maslakHashMap.put("Saudi Arabia", "0@@@16");
        maslakHashMap.put("Ethiopia", "0@@@9");
        maslakHashMap.put("Yemen", "0@@@16");
        maslakHashMap.put("Niger", "0@@@9");
        maslakHashMap.put("Malaysia", "0@@@7");
        maslakHashMap.put("Tanzania", "0@@@9");
        maslakHashMap.put("Somalia", "0@@@9");
        maslakHashMap.put("Mozambique", "0@@@9");
        maslakHashMap.put("France", "0@@@9");
        maslakHashMap.put("Philippines", "0@@@9");
        maslakHashMap.put("Thailand", "0@@@9");
        maslakHashMap.put("United Arab Emirates", "0@@@16");
        maslakHashMap.put("United Kingdom", "0@@@9");
        maslakHashMap.put("United States", "0@@@11");
        maslakHashMap.put("Oman", "0@@@16");
        maslakHashMap.put("Myanmar", "0@@@9");
        maslakHashMap.put("Italy", "0@@@9");
        maslakHashMap.put("Sri Lanka", "0@@@9");
        maslakHashMap.put("Eritrea", "0@@@9");
        maslakHashMap.put("Djibouti", "0@@@9");
        maslakHashMap.put("Singapore", "0@@@8");
        maslakHashMap.put("Maldives", "0@@@9");
        maslakHashMap.put("Brunei", "0@@@9");
        maslakHashMap.put("Iran", "0@@@9");
        maslakHashMap.put("Azerbaijan", "0@@@9");
        maslakHashMap.put("Bahrain", "1@@@9");
        maslakHashMap.put("Kuwait", "0@@@16");
        maslakHashMap.put("Qatar", "0@@@16");
        maslakHashMap.put("Canada", "0@@@11");

        // Keys must match exactly, including case and spelling: "pakistan" or "Palestine" find
        // nothing, since the stored key is "Palestinian". A null country also just misses, because
        // HashMap accepts a null key.
        if (maslakHashMap.containsKey(country)) {
            return maslakHashMap.get(country);
        } else {
            // An empty result contains no "@@@", so a caller that splits the string must check for
            // it before reading the second part.
            return "";
        }
    }
}
