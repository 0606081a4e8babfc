/*
 * Callbacks a yes/no dialog fires: onDone after confirming, onCancel after declining.
 */
package com.torrorix.reposter.dialog;

public interface DialogDelegate {
	
	public void onDone();
	public void onCancel();

}
