package com.obrilor.video.fudid;

/**
 * The client products: the name goes to the server as the client type, the numeric code into the udid.
 */
public enum FSAppType {
	/**
	 * The codes are not in declaration order; use getType(), never ordinal(), for the numeric
	 * code.
	 */
	APHONE("aphone", (short) 7),
	APAD("apad", (short) 5),
	KUAIKAN("kuaikan", (short) 31);

	private String name;
	private short type;

	private FSAppType(String name, short type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public short getType() {
		return type;
	}
}
