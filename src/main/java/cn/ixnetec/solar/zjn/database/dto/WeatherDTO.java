/*
 * Weather snapshot row in zjn_weather holding the city, a picture URL for the day, the
 * temperature, the weather text, kqzl and the date. All are Strings with a getter and a setter
 * each, and the column names equal the camel-case field names.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_weather")
public class WeatherDTO {
    /**
     * db_id is the only key; currentCity and date are plain columns.
     */
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "currentCity") private String currentCity;
    @Column(name = "dayPictureUrl") private String dayPictureUrl;
    /**
     * temperature is kept as text exactly as received, with no unit conversion here.
     */
    @Column(name = "temperature") private String temperature;
    @Column(name = "weather") private String weather;
    @Column(name = "kqzl") private String kqzl;
    @Column(name = "date") private String date;

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getDayPictureUrl() {
        return dayPictureUrl;
    }

    public void setDayPictureUrl(String dayPictureUrl) {
        this.dayPictureUrl = dayPictureUrl;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getKqzl() {
        return kqzl;
    }

    public void setKqzl(String kqzl) {
        this.kqzl = kqzl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
