/*
 * Declares shared string keys and integer codes as constants of an interface, where every field is
 * implicitly public, static and final, so any class can read them by name or by implementing the
 * interface. The ATTRIBUTE_ strings serve as field names, the VALUE_ strings as field values, and
 * the EVENTTYPE_ ints number the kinds of event.
 */
package de.seldelia.eventbase;

/**  
 * Interface EventConstants
 *
 * Datadefinition for all interfaces of Eventbase relevant FieldValues and FieldNames 
 *  
 *
 */
public interface EventConstants {

	/**
	 * Every string constant here holds a distinct value, so a new key must not reuse an existing
	 * one or two fields could no longer be told apart.
	 */
	final static String ATTRIBUTE_UNITID = "u";
	final static String ATTRIBUTE_UNITID_FIRST = "u1";
	final static String ATTRIBUTE_TIMESTAMP = "t";
	final static String ATTRIBUTE_ORIGNAL_EVENT_TIMESTAMP = "oldTimestamp";
	final static String ATTRIBUTE_STATEMODEL = "m";
	final static String ATTRIBUTE_STATEID = "s";
	final static String ATTRIBUTE_REMARK = "c";
	final static String ATTRIBUTE_GEO_RMC = "r";
	final static String ATTRIBUTE_GEO_GGA = "g";
	final static String ATTRIBUTE_GEO_TRUSTED = "v";
	final static String ATTRIBUTE_GEO_REASON = "x";
	final static String ATTRIBUTE_GEO_DISTANCE = "d";
	final static String ATTRIBUTE_GEO_LONG_MSEC = "lm";
	final static String ATTRIBUTE_GEO_LAT_MSEC  = "lam";
	final static String ATTRIBUTE_SCANMANMESSAGE_TYPE = "st";
	final static String ATTRIBUTE_SCANMANMESSAGE_INFO = "si";
	final static String ATTRIBUTE_NOTIFY_MESSAGEID = "nm";
	final static String ATTRIBUTE_NOTIFY_ENTRYFLAG = "ne";
	final static String ATTRIBUTE_USE_USER = "uu";
	final static String ATTRIBUTE_USE_USER_N = "nuu";
	final static String ATTRIBUTE_USE_LOGIN = "ul";
	final static String ATTRIBUTE_DATA_REQUEST = "req";
	final static String ATTRIBUTE_MEASUREMENT_TYPE = "mt";
	final static String ATTRIBUTE_MEASUREMENT_VALUE = "mv";
	/**
	 * These are values rather than field names; acl, scl and gf match EVENTTYPE_ACLREQUEST,
	 * EVENTTYPE_SCLREQUEST and EVENTTYPE_GEOFREQUEST by name.
	 */
	final static String VALUE_ACL_REQUEST = "acl";
	final static String VALUE_SCL_REQUEST = "scl";
	final static String VALUE_GEOF_REQUEST = "gf";
	final static String VALUE_PERM_REQUEST = "perm";
	final static String NO_DEVICE_INFORMATION = "noD";
	final static String ATTRIBUTE_RFID_TAG = "rf";
	final static String ATTRIBUTE_TEST = "test";
	
	
	/**
	 * Codes run consecutively from 0 to 10, with 99 for tests and -1 for an unknown type outside
	 * that range.
	 */
	final static int  EVENTTYPE_GEO = 0;
	final static int  EVENTTYPE_STATE= 1;
	final static int  EVENTTYPE_SCANMANMESSAGE = 2;
	final static int  EVENTTYPE_KEEPALIVE = 3;
	final static int  EVENTTYPE_NOTIFY = 4;
	final static int  EVENTTYPE_USE = 5;
	final static int  EVENTTYPE_ACLREQUEST = 6;
	final static int  EVENTTYPE_RFID = 7;
	final static int  EVENTTYPE_GEOFREQUEST = 8;
	final static int  EVENTTYPE_SCLREQUEST = 9;
	final static int  EVENTTYPE_MEASUREMENT = 10;
	final static int EVENTTYPE_TEST = 99;
	final static int  EVENTTYPE_UNKNOWN= -1;


}
