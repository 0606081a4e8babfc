/*
 * Shows a two-button alert whose title, message and button labels come from setters, and forwards
 * the pressed button to a DialogDelegate. onCreateDialog reads the fields only when the dialog is
 * built, so setters called after that do not change the visible dialog. The fields are plain
 * instance fields never written to a Bundle, so a fragment re-created by the framework starts with
 * them all null.
 */
package com.torrorix.reposter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class YesNoDialogFragment extends DialogFragment{

	String positveindicator;
	String negativeindicator;
	String message;
	String title;
	/**
	 * Must be set before a button is pressed; both click handlers call it without a null check.
	 */
	DialogDelegate listener;

	

	public String getPositveindicator() {
		return positveindicator;
	}



	public void setPositveindicator(String positveindicator) {
		this.positveindicator = positveindicator;
	}



	public String getNegativeindicator() {
		return negativeindicator;
	}



	public void setNegativeindicator(String negativeindicator) {
		this.negativeindicator = negativeindicator;
	}



	public String getMessage() {
		return message;
	}



	public void setMessage(String message) {
		this.message = message;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public DialogDelegate getListener() {
		return listener;
	}



	public void setListener(DialogDelegate listener) {
		this.listener = listener;
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getMessage())
				.setTitle(getTitle())
				.setPositiveButton(getPositveindicator(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User confirmed the dialog
								YesNoDialogFragment.this.dismiss();
								// Runs after dismiss has been requested; pressing back or touching
								// outside the dialog calls neither delegate method.
								listener.onDone();
								
							}
						})
				.setNegativeButton(getNegativeindicator(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								YesNoDialogFragment.this.dismiss();
								listener.onCancel();
							}
						});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
