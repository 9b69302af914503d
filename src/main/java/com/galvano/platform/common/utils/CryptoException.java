/*
 * Checked exception that may keep a cause in its own field; toString prints that cause on its own
 * line before the usual class-and-message text, or adds nothing when there is none.
 */
package com.galvano.platform.common.utils;

public class CryptoException extends Exception {

	private Exception exception;
	
	
	public CryptoException() {
		super();
	}
	
	public CryptoException(String message) {
		super(message);
	}
	
	public CryptoException(String message, Exception exception) {
		super(message);
		this.exception = exception;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(exception == null ? "" : exception.toString() + "\n");
		sb.append(super.toString());
		
		return sb.toString();
	}
}
