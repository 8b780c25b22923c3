/* Stand-in for the SocialAuth library (not served by any registry): a birth date (month 1-12). */
package org.brickred.socialauth.util;

public class BirthDate {
    private int day, month, year;

    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
}
