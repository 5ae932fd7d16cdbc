// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.LocationData (a location for the map layer); holds nothing.
package com.baidu.mapapi.map;

public class LocationData {
}
