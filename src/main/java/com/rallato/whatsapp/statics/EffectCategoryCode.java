/*
 * Sub-category codes numbered one after another from 11 (ANIMALS) to 30 (WEAPONS), twenty values
 * in all. The first five reuse CategoryCode's numbers 11 to 15, so a code only has meaning once
 * you know which set it belongs to.
 */
package com.rallato.whatsapp.statics;

public class EffectCategoryCode {
    public static final int ANIMALS = 11;
    public static final int AUTOMOBILES = 12;
    public static final int BELLS = 13;
    public static final int COMEDY = 14;
    public static final int COMPUTERS = 15;
    public static final int CRASH = 16;
    public static final int DOORS = 17;
    public static final int ENVIRONMENT = 18;
    public static final int FUNNY = 19;
    public static final int GUNS = 20;
    public static final int HOUSE = 21;
    public static final int HITS = 22;
    public static final int HUMAN = 23;
    public static final int INSTRUMENT = 24;
    public static final int MACHINES = 25;
    public static final int MONSTERS = 26;
    public static final int NATURE = 27;
    public static final int SPORTS = 28;
    public static final int SMART_PHONE = 29;
    public static final int WEAPONS = 30;
}
