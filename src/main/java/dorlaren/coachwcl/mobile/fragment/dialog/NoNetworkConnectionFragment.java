/*
 * Shows a modal alert that no network connection is available, with one OK button that calls back
 * into the hosting activity. The activity is cast to NoNetworkConnectionOKSelectedListener on
 * attach, so a host without that interface fails with a ClassCastException naming it instead of
 * failing on a tap.
 */
package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dorlaren.coachwcl.mobile.R;

public class NoNetworkConnectionFragment extends DialogFragment {
	
	public interface NoNetworkConnectionOKSelectedListener {
		public void onNoNetworkConnectionOKSelected();
	}
	
	private NoNetworkConnectionOKSelectedListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (NoNetworkConnectionOKSelectedListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoNetworkConnectionOKSelectedListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With the fragment non-cancelable, back presses leave the dialog open, so OK is the only
		// way to close it.
		setCancelable(false);
        return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.no_network_connection_error_title))
        .setCancelable(false)
        .setMessage(getString(R.string.no_network_connection_error_message))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		mListener.onNoNetworkConnectionOKSelected();
        	}
        })
        .create();
	}
}
