/*
 * Holds an error's domain, numeric code and message, and the two-argument constructor fills the
 * message from a fixed table keyed on domain and code. Domain 1 covers network codes -6 to -1, and
 * domain 2 covers location code -1. Any other domain, or a code with no entry, gives an empty
 * message, and an unknown domain is also logged. The strings are English whatever the default
 * locale is. toString adds the three fields to Object's default text.
 */
package app.download;

import java.util.Locale;

import logging.RavLog;

public class LocalizedError {
	private int domain, errorCode;
	private String message;
	
	
	public LocalizedError(int domain, int errorCode) {
		// The message is computed before delegating, so the fields are set only once; for example
		// (1, -2) stores "Network connection lost.".
		this(domain, errorCode, lookupMessage(domain, errorCode));
	}

	public LocalizedError(int domain, int errorCode, String message) {
		this.domain = domain;
		this.errorCode = errorCode;
		this.message = message;
	}
	
	private static String lookupMessage(int domain, int errorCode) {
		// Stays empty for any domain other than 1 or 2, and that empty string is what gets
		// returned.
		String message = "";
		String language = Locale.getDefault().getLanguage();
		
		// Domain 1: network errors, domain 2: location errors
		if (domain == 1) {
			message = networkMessage(language, errorCode);
		} else if (domain == 2) {
			message = locationMessage(language, errorCode);
		} else {
			// No localised strings available
			RavLog.verbose("RavError","***Unknown Domain*** No localised strings available.  Domain:" + domain + " StatusCode: " + errorCode);
		}
		
		return message;
	}
	
	private static String networkMessage(String language, int errorCode) {
		String message = "";
		
		if (language.equals("en") || true /* assume English */) {
			// A code with no case leaves the message empty, so (1, -7) and (1, 0) both return "".
			switch (errorCode) {
				case -6:
					message = "Unable to download, the requested resource is not available.";
				break;
				case -5:
					message = "Unable to download, please check available disk space.";
				break;
				case -4:
					message = "Error reading response from server.";
				break;
				case -3:
					message = "Invalid URI.";
				break;
				case -2:
					message = "Network connection lost.";
				break;
				case -1:
					message = "No internet connection.";
				break;	
			}//switch
		}//language
		
		return message;
	}
	
	private static String locationMessage(String language, int errorCode) {
		String message = "";
		
		if (language.equals("en") || true /* assume English */) {
			switch (errorCode) {
				case -1:
					message = "Location services are disabled.";
					break;
			}//switch
		}//language
		
		return message;
	}
	
	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	public String toString() {
		return super.toString() + "Domain:" + domain + " errorCode:" + errorCode + " LocalisedError:" + message;
	}
}
