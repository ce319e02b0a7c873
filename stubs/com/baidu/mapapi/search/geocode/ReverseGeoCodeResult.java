// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search.geocode): the address of a point,
// taken from an Android Address.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	/** The parts of an address. */
	public static class AddressComponent {
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String streetNumber;

		AddressComponent(Address a) {
			province = a.getAdminArea();
			city = a.getLocality();
			district = a.getSubLocality();
			street = a.getThoroughfare();
			streetNumber = a.getSubThoroughfare();
		}
	}

	private final String address;
	private final AddressComponent addressDetail;

	/** address null means nothing was found (error RESULT_NOT_FOUND). */
	ReverseGeoCodeResult(Address address) {
		if (address == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
			this.address = null;
			addressDetail = null;
		} else {
			error = ERRORNO.NO_ERROR;
			this.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
			addressDetail = new AddressComponent(address);
		}
	}

	/** The whole address in one line. */
	public String getAddress() {
		return address;
	}

	/** The address's parts; null when nothing was found. */
	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
