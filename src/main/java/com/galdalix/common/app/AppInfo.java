/*
 * Loads application metadata once from the application settings when the class is initialized, and
 * keeps each value in a public static final constant. The private constructor means the class only
 * holds these values and is never instantiated. Four of the values are parsed as integers. The
 * title is looked up under a key chosen per operating system.
 */
package com.galdalix.common.app;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;

/**
 * Holds the application properties read from the application settings.
 */
public class AppInfo {
	
	public static final String server;
	public static final String serverIp;
	public static final String appName;
	public static final String version;
	public static final int    majorVersion;
	public static final int    minorVersion;
	public static final int    buildType;
	public static final String build;
	public static final String userVersion;
	public static final String partner;
	public static final int    entitlement;
	public static final String title;

	static {
		AppSettings settings = AppSettings.getInstance();
		server       = settings.getAppProperty( "app.server" );
		serverIp     = settings.getAppProperty( "app.serverip" );
		appName      = settings.getAppProperty( "app.app" );
		version      = settings.getAppProperty( "app.ver" );
		// Integer.parseInt throws NumberFormatException if the value is null or not a decimal
		// integer, so class initialization fails with ExceptionInInitializerError.
		majorVersion = Integer.parseInt( settings.getAppProperty( "app.maj" ) );
		minorVersion = Integer.parseInt( settings.getAppProperty( "app.min" ) );
		buildType    = Integer.parseInt( settings.getAppProperty( "app.type" ) );
		build        = settings.getAppProperty( "app.build" );
		userVersion  = settings.getAppProperty( "app.userversion" );
		partner      = settings.getAppProperty( "app.partner" );
		entitlement  = Integer.parseInt( settings.getAppProperty( "app.ent" ) );
		// The key ends with the OS name string, so each platform can carry its own title property.
		title        = settings.getAppProperty( "app.title." +OSNative.getOSNameString() );
	}

	
	private AppInfo() { }


}
