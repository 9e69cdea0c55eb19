// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): what is added to a
// BaiduMap with addOverlay (MarkerOptions is the one the app uses).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
