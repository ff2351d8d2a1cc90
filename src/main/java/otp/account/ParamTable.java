/*
 * Abstract OtpTask that holds a package-visible parameter table for subclasses.
 */
package otp.account;

import java.util.Hashtable;

abstract class ParamTable extends OtpTask {
	Hashtable params;
}
