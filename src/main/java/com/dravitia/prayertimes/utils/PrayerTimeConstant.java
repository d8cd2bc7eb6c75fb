/*
 * Names the integer codes the app passes around for screens, the Asar juristic setting and the
 * prayer-time calculation methods.
 */
package com.dravitia.prayertimes.utils;

public class PrayerTimeConstant {

    public static final int Qibla = 1;
    public static final int PrayerScreen = 2;
    public static final int SehrIftar = 8;
    public static final int NextPrayerScreen = 16;
    public static final int NEXTSehroIftar = 17;
    /**
     * Unlike the other codes, these two are not final, so any code can reassign them at run time.
     */
    public static int Hanfi = 1;//For Asar Calculation
    public static int Shafi = 0;//For Asar Calculation
    // Calculation methods
    public static final int Algerian_Minister_of_Religious_Affair = 0;
    public static final int Diyanet_Isleri_Baskanligi = 1;
    public static final int Egyptian_General_Authority = 2;
    public static final int Egyptian_General_Authority_Bis = 3;
    public static final int France_Angle_15 = 4;
    public static final int France_Angle_18 = 5;
    public static final int Islamic_University_Karachi = 6;
    public static final int JAKIM = 7;
    public static final int MUIS = 8;
    public static final int MUSLIM_WORLD_LEAGUE = 9;


    /**
     * Value 10 is assigned to FRANCE_ANGLE_12 at the end of the class, so the method codes run
     * from 0 to 17 with none missing.
     */
    public static final int NORTH_AMERICA_ISNA = 11;
    public static final int SIHAT_KEMENAG = 12;
    public static final int SHIA_ITHNA = 13;
    public static final int TUNISIAN = 14;
    public static final int UAE = 15;
    public static final int UMMUL_AL_QURA = 16;
    public static final int UNIVERSITY_OF_TEHRAN = 17;
    public static final int FRANCE_ANGLE_12 = 10;
}
