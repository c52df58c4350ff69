/*
 * Shows a list of caller-supplied strings and reports a selected index, a reset or a cancel to the
 * hosting activity. Each report is tagged with a caller-chosen type string, so one listener can
 * serve several lists. Items, type, title, negative label and whether a RESET button appears are
 * read from the arguments, else from saved state, and all five are saved back under the same keys.
 */
package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class TypedListDialogFragment extends DialogFragment {
	
	public interface TypedListListener {
		public void onListSelected(String type, int position);
		public void onListReset(String type);
		public void onListCanceled(String type);
	}
	
	private TypedListListener mListener;
	
	private String[] items;
	private String type;
	private int titleResourceId;
	private int negativeButtonResourceId;
	private boolean withResetButton;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (TypedListListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TypedListListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		
		// Missing keys leave defaults: null items and type, 0 for both resource ids, and false for
		// withResetButton.
		if(bundle != null) {
	        items = bundle.getStringArray("items");
	        type = bundle.getString("type");
	        titleResourceId = bundle.getInt("titleResourceId");
	        negativeButtonResourceId = bundle.getInt("negativeButtonResourceId");
	        withResetButton = bundle.getBoolean("withResetButton");
		}
		else if(savedInstanceState != null) {
			items = savedInstanceState.getStringArray("items");
			type = savedInstanceState.getString("type");
			titleResourceId = savedInstanceState.getInt("titleResourceId");
			negativeButtonResourceId = savedInstanceState.getInt("negativeButtonResourceId");
			withResetButton = savedInstanceState.getBoolean("withResetButton");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(titleResourceId)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry in items, for example 2 for the third
				// string.
				mListener.onListSelected(type, which);
			}
		})
		.setNegativeButton(negativeButtonResourceId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mListener.onListCanceled(type);
			}
		});
		// The neutral RESET slot is added only when withResetButton is true. Without it, the user
		// can only pick an item or press the negative button.
		if(withResetButton) {
			builder.setNeutralButton("RESET", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mListener.onListReset(type);
				}
			});
		}		
	    return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		mListener.onListCanceled(type);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("items", items);
		outState.putString("type", type);
		outState.putInt("titleResourceId", titleResourceId);
		outState.putInt("negativeButtonResourceId", negativeButtonResourceId);
		outState.putBoolean("withResetButton", withResetButton);
	}
}
