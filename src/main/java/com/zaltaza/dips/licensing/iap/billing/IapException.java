/*
 * Checked exception that carries an optional reason message and no other state.
 */
package com.zaltaza.dips.licensing.iap.billing;

public final class IapException extends Exception {
	public IapException() {
		super();
	}

	public IapException(String reason) {
		super(reason);
	}

}
