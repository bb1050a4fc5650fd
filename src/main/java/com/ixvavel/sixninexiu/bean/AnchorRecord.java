/*
 * Read-only profile details for an anchor: birthday, hometown, horoscope, sex, speciality and
 * favourite colour, music, star and food.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorRecord {
    /**
     * birthday and sex are ints that read 0 when absent; the class fixes no encoding for either.
     */
    private int birthday;
    private String hometown;
    private String horoscope;
    private int sex;
    private String speciality;
    private String favColor;
    private String favMusic;
    private String favStar;
    private String favFood;

    public int getBirthday() {
        return birthday;
    }

    public String getHometown() {
        return hometown;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public int getSex() {
        return sex;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getFavColor() {
        return favColor;
    }

    public String getFavMusic() {
        return favMusic;
    }

    public String getFavStar() {
        return favStar;
    }

    public String getFavFood() {
        return favFood;
    }
}
