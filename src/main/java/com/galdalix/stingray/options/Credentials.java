package com.galdalix.stingray.options;

import com.galdalix.common.serial.IPersistable;

/**
 * 
 * Container that holds user login and product activation data.
 *
 */
public class Credentials implements IPersistable {
	/**
	 * All four values are stored as given, with no checks, and stay null until set.
	 */
	private String userName;
	private String password;
	private String serialNumber;
	private String activationCode;
	
	/**
	 * Construct with fully-specified variables.
	 * 
	 * @param userName
	 * 		User name.
	 * @param password
	 * 		User password.
	 * @param serialNumber
	 * 		Product (serial) number.
	 * @param activationCode
	 * 		Product activation code.
	 */
	public Credentials(final String userName, final String password, final String serialNumber,
			final String activationCode) {
		// Null arguments are accepted and kept as null.
		this.userName = userName;
		this.password = password;
		this.serialNumber = serialNumber;
		this.activationCode = activationCode;
	}
	
	/**
	 * Leaves every field null, so each getter returns null until its setter is called.
	 */
	public Credentials() {
	}
	
	/**
	 * @return the userName
	 */
	public final String getUserName() {
		return userName;
	}
	
	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}
	
	/**
	 * @return the serialNumber
	 */
	public final String getSerialNumber() {
		return serialNumber;
	}
	
	/**
	 * @return the activationCode
	 */
	public final String getActivationCode() {
		return activationCode;
	}
	
	/** 
	 * Set userName.
	 * @param userName
	 */
	public final void setUserName(final String userName) {
		this.userName = userName;
		
	}
	
	/** 
	 * Set password.
	 * @param password
	 */
	public final void setPassword(final String password) {
		this.password = password;
		
	}
	
	/** 
	 * Set serialNumber.
	 * @param serialNumber
	 */
	public final void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
		
	}
	
	/** 
	 * Set activationCode.
	 * @param activationCode
	 */
	public final void setActivationCode(final String activationCode) {
		this.activationCode = activationCode;
	}
	
}
