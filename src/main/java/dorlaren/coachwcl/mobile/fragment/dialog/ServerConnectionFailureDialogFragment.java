/*
 * Shows a non-cancelable alert after a failed server call, letting the user give up or retry, and
 * carries the name of the remote service through both choices. remoteService is read from the
 * arguments, or failing that from saved state, under "remoteService" and saved back under that
 * key. It is then passed to whichever listener method the tapped button selects.
 */
package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dorlaren.coachwcl.mobile.R;

public class ServerConnectionFailureDialogFragment extends DialogFragment {
	
	public interface ServerConnectionFailureButtonListener {
		public void onServerConnectionFailureCancelSelected(String remoteService);
		public void onServerConnectionFailureTryAgainSelected(Bundle args);
	}
	
	private ServerConnectionFailureButtonListener mListener;
	
	private String remoteService;
	
	public ServerConnectionFailureDialogFragment() {
		// remoteService stays null if neither bundle holds it, and in that case null is what both
		// listener methods receive.
		remoteService = null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (ServerConnectionFailureButtonListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ServerConnectionFailureButtonListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		
		if(bundle != null) {
			remoteService = bundle.getString("remoteService");
		}
		else if(savedInstanceState != null) {
			remoteService = savedInstanceState.getString("remoteService");
		}
		
        AlertDialog alert = new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.server_connection_error_title))
        .setCancelable(false)
        .setMessage(getString(R.string.server_connection_error_message))
        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		mListener.onServerConnectionFailureCancelSelected(remoteService);
        	}
        })
        .setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Try Again hands over a fresh Bundle keyed "remoteService", the same key this
        		// fragment reads its arguments from, so the listener can pass it on as arguments
        		// unchanged.
        		Bundle args = new Bundle();
        		args.putString("remoteService", remoteService);
        		mListener.onServerConnectionFailureTryAgainSelected(args);
        	}
        })
        .create();
		
		setCancelable(false);
		
        return alert;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("remoteService", remoteService);
	}
}
