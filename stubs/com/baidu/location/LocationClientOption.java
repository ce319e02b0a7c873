// Stand-in for the Baidu location SDK (com.baidu.location): the options of a LocationClient; only
// the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	/** Has no effect here: no POI list is ever looked up. */
	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
	}

	/** Has no effect here: every provider's last known location is used. */
	public void setOpenGps(boolean openGps) {
	}

	/** Has no effect here: coordinates are reported as Android gives them. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between two reports; 0 reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
