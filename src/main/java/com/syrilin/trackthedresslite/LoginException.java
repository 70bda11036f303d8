/*
 * Checked exception that uploadFile throws when the server reports a login failure.
 */
package com.syrilin.trackthedresslite;

public class LoginException extends Exception {
	private static final long serialVersionUID = -8777283381419763680L;
}
