/*
 * Holds the addresses of the content web services the app calls. Full URLs are requested as they
 * stand, while the names under BASE_URL are method paths that PostRequestJArray appends to it when
 * isHeadUrl is false. Entries ending in "=" need the caller to append an ID first.
 */
package com.dravitia.prayertimes.utils;

public class Constants {
    public static String GET_RECIPES_ENGLISH = "http://app.prayer-content.example/GetHWData.asmx/GetEnglishRecipes?catid=";
    public static String GET_RECIPES_URDU = "http://app.prayer-content.example/GetHWData.asmx/GetRecipes?catid=";
    public static String GET_ISLAMIC_EVENT = "http://app.prayer-content.example/IslamicEvents.json";
    public static String CatRecipeDetail = "http://app.prayer-content.example/GetHWData.asmx/GetRecipeDetail?RID=";
    public static String GET_ALL_POPULAR_NAAT = "https://app.prayer-content.example/PNaats.aspx";


    /**
     * The trailing slash lets a path such as GetAllDuas be joined by plain concatenation.
     */
    public static String BASE_URL = "https://app.prayer-content.example/GetData.asmx/";

    // Paths relative to BASE_URL
    public static String GET_DUA_CATEGORY = "GetDuaCategories";
    public static String GET_ALL_DUA = "GetAllDuas";
    public static String GET_DUA_OF_THE_DAY = "GetDuaOfTheDay";
    public static String GET_DUAS_BY_CATEGORY = "GetDuasByCategory?CategoryID=";
    public static String GET_RAMADAN_SMS_CATEGORY = "GetRamadanSMSCategory";
    public static String GET_RAMADAN_SMS_List = "GetRamadanSMS";
    public static String GET_DUA_DETAIL_BY_DUA_ID = "GetDuaDetail?DuaID=";
}
