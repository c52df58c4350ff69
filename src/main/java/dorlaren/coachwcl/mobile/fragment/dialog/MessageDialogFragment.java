/*
 * Shows a non-cancelable alert with a caller-supplied title resource and message text, and tells
 * the hosting activity when OK is tapped. Both values come from the fragment arguments under
 * "message" and "titleResourceId", with saved state as the fallback. They are written back under
 * the same two keys, so either path reads them the same way.
 */
package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dorlaren.coachwcl.mobile.R;

public class MessageDialogFragment extends DialogFragment {

	public interface MessageDialogOKSelectedListener {
		public void onMessageDialogOKSelected();
	}
	
	private MessageDialogOKSelectedListener mListener;
	
	private String message;
	private int titleResourceId;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (MessageDialogOKSelectedListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MessageDialogOKSelectedListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		
		// Arguments win whenever they exist. With neither bundle, message stays null and
		// titleResourceId stays 0.
		if(bundle != null) {
	        message = bundle.getString("message");
	        titleResourceId = bundle.getInt("titleResourceId");
		}
		else if(savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			titleResourceId = savedInstanceState.getInt("titleResourceId");
		}
		
		// The fragment and the builder are both marked non-cancelable, so back presses and outside
		// touches leave the dialog open and only OK ends it.
		setCancelable(false);
        return new AlertDialog.Builder(getActivity())
        .setTitle(getString(titleResourceId))
        .setCancelable(false)
        .setMessage(message)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		mListener.onMessageDialogOKSelected();
        	}
        })
        .create();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("message", message);
		outState.putInt("titleResourceId", titleResourceId);
	}
}
