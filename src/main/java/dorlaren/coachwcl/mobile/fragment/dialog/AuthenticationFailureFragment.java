/*
 * Shows a modal alert for an authentication error whose single OK button reports back to the
 * hosting activity. The activity becomes the listener when the fragment attaches, so it must
 * implement AuthenticationFailureOKSelectedListener before the dialog is shown. The button only
 * calls that listener and leaves any follow-up to the activity.
 */
package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dorlaren.coachwcl.mobile.R;

public class AuthenticationFailureFragment extends DialogFragment {
	
	public interface AuthenticationFailureOKSelectedListener {
		public void onAuthenticationFailureOKSelected();
	}
	
	private AuthenticationFailureOKSelectedListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails here at attach time, not later when OK is
			// tapped.
			mListener = (AuthenticationFailureOKSelectedListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AuthenticationFailureOKSelectedListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment-level flag is what DialogFragment applies to its dialog, so back presses
		// cannot close it and OK is the only way out.
		setCancelable(false);
        return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.application_auth_error_title))
        .setCancelable(false)
        .setMessage(getString(R.string.application_auth_error_message))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		mListener.onAuthenticationFailureOKSelected();
        	}
        })
        .create();
	}
}
