/*
 * Stores a latitude and longitude as decimal strings, so 52.5 becomes "52.5".
 */
package de.zaltafen.sensqdroid.Study;

public class Coordinate {
    private String Latitude;
    private String Longitude;

    public Coordinate(double latitude, double longitude){
        Latitude = String.valueOf(latitude);
        Longitude = String.valueOf(longitude);
    }
}
