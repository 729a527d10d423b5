/*
 * Serializable location value built from a JSON object, holding coordinates plus the text parts of
 * an address.
 */
package com.brinedor.locker.location;

import cn.trinea.android.common.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CLLocation implements Serializable {
	public double latitude;
	public double longitude;
	public String country;
	public String city;
	public String province;
	public String address;
	public String description;
	public String district;
	
	public CLLocation() {
		super();
	}
	
	/**
	 * Returns null for a null object; otherwise each absent key gets the default passed here, 0.0
	 * for coordinates and an empty string for text, so a partial object still yields a full
	 * location.
	 */
	public static CLLocation initWithJsonObject(JSONObject object) {
		if (object != null) {
			CLLocation loc = new CLLocation();
			loc.latitude = JSONUtils.getDouble(object, "latitude", 0.0);
			loc.longitude = JSONUtils.getDouble(object, "longitude", 0.0);
			loc.country = JSONUtils.getString(object, "country", "");
			loc.city = JSONUtils.getString(object, "city", "");
			loc.province = JSONUtils.getString(object, "province", "");
			loc.address = JSONUtils.getString(object, "address", "");
			loc.description = JSONUtils.getString(object, "description", "");
			loc.district = JSONUtils.getString(object, "district", "");
			return loc;
		} else
			return null;
	}

	/**
	 * Fixed so serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = -2306852346259646963L;
}
