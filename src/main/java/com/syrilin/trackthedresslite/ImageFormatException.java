/*
 * Checked exception carrying no message or data of its own.
 */
package com.syrilin.trackthedresslite;

public class ImageFormatException extends Exception {
	private static final long serialVersionUID = -513475086789426551L;
}
