package dorlaren.coachwcl.mobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import dorlaren.coachwcl.mobile.R;

public class SwappedFragment extends Fragment {

    private SwappedFragmentListener mListener;

    public static SwappedFragment newInstance() {
        return new SwappedFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here at attach time, with a message naming the
            // activity, rather than on the first tap.
            mListener = (SwappedFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SwappedFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swapped_out, container, false);
        ImageView showWindow = view.findViewById(R.id.showWindow);
        showWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.fragmentSwappedBackIn();
            }
        });
        return view;
    }

}
