/*
 * Builds a trip selection screen with date, departure stop, destination stop, departure time and
 * schedule buttons, plus go, save, website and hide controls, and each of them only forwards its
 * click to the host activity through TripPickerListener. The host drives the screen back by
 * calling the setters, which store each label or enabled flag in a field and push it to the
 * matching view. Because of this, those setters work only after onCreateView has found the views.
 * onSaveInstanceState writes the fields to a bundle, and onCreateView reads them back from saved
 * state or, failing that, from the fragment arguments. An options menu adds clear and trips
 * actions.
 */
package dorlaren.coachwcl.mobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.SwappableFragmentListener;

public class TripPickerFragment extends Fragment {

    private Button departureDateButton;
    private Button departureStopButton;
    private Button departureStopInfoButton;
    private Button destinationStopButton;
    private Button destinationStopInfoButton;
    private Button departureTimeButton;
    private Button scheduleButton;
    private Button goButton;
    private Button saveTripButton;
    private Button websiteButton;

    /**
     * Host activity cast in onAttach; every click handler and menu action calls through it.
     */
    private TripPickerListener mListener;

    /**
     * Copies of the current button labels, kept so onSaveInstanceState can store them; each setter
     * updates the field and the view together.
     */
    private String departureDateButtonText;
    private String departureStopButtonText;
    private String destinationStopButtonText;
    private String departureTimeButtonText;
    private String scheduleButtonText;
    private String saveButtonText;

    /**
     * Enabled flags mirrored for the same reason as the labels above.
     */
    private boolean goButtonEnabled;
    private boolean destinationStopButtonEnabled;
    private boolean departureTimeButtonEnabled;
    private boolean scheduleButtonEnabled;
    /**
     * Read once in onCreateView; when false, the departure date button is disabled for the life of
     * that view.
     */
    private boolean allowDateChange;

    /**
     * Also read only in onCreateView, where it decides whether scheduleButton is found and wired
     * or left null with its container hidden.
     */
    private boolean showScheduleButton;


    private TextView messageTextView;
    private String messageText;

    /**
     * Needs messageTextView, which is only found in onCreateView; before that, the setText call
     * would throw on a null view.
     */
    public void setMessageText(String messageText) {
        this.messageText = messageText;
        messageTextView.setText(messageText);
    }

    /**
     * The stored save label starts as this text and is written to saved state as is, but it
     * reaches the button only when setSaveButtonText runs.
     */
    public TripPickerFragment() {
        saveButtonText = "Save Trip";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (TripPickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TripPickerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_picker, container,false);


        // Saved state takes precedence; otherwise fall back to the fragment arguments
        Bundle state = savedInstanceState;

        if (state == null) {
            state = getArguments();
        }


        // These two flags must be set before the buttons below are wired, since they decide the
        // date button's enabled state and whether the schedule button exists. A missing key reads
        // as false, so a value set earlier through setShowScheduleButton or setAllowDateChange is
        // overwritten whenever a bundle is present.
        if (state != null) {
            setShowScheduleButton(state.getBoolean("showScheduleButton"));
            setAllowDateChange(state.getBoolean("allowDateChange"));
        }

        departureDateButton = view.findViewById(R.id.departureDate);
        departureDateButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                mListener.departureDateClicked();
            }
        });
        // Example: arguments with allowDateChange true leave the button enabled; with no such key,
        // getBoolean yields false and the date cannot be picked.
        if (!isAllowDateChange()) {
            departureDateButton.setEnabled(false);
        }

        departureStopButton = view.findViewById(R.id.departureStop);
        departureStopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mListener.departureStopClicked();
            }
        });

        departureStopInfoButton = view.findViewById(R.id.infoDepartureStop);
        departureStopInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.departureStopInfoClicked();
            }
        });

        destinationStopButton = view.findViewById(R.id.destinationStop);
        destinationStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.destinationStopClicked();
            }
        });
        destinationStopInfoButton = view.findViewById(R.id.infoDestinationStop);
        destinationStopInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.destinationStopInfoClicked();
            }
        });

        departureTimeButton = view.findViewById(R.id.departureTime);
        departureTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.departureTimeClicked();
            }
        });

        // When hidden, the container is made INVISIBLE, so it still takes its layout space, and
        // scheduleButton stays null; setScheduleButtonText checks showScheduleButton before
        // touching it.
        if (isShowScheduleButton()) {
            scheduleButton = view.findViewById(R.id.schedule);
            scheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.scheduleClicked();
                }
            });
        } else {
            view.findViewById(R.id.schedule_container).setVisibility(View.INVISIBLE);

        }

        goButton = view.findViewById(R.id.tripPickerGo);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.goClicked();
            }
        });


        saveTripButton = view.findViewById(R.id.tripPickerSaveTrip);
        saveTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.saveTripClicked();
            }
        });

        websiteButton = view.findViewById(R.id.tripPickerWebsite);
        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.websiteClicked();
            }
        });

        // The save label is restored whenever a bundle exists, whatever the check below decides.
        if (state != null) {
            setSaveButtonText(state.getString("saveButtonText"));
        }

        // Found before the restore block because setMessageText writes to this view.
        messageTextView = view.findViewById(R.id.message);

        // The rest of the button state is restored only when a non-null, non-empty departure date
        // label is present; otherwise the layout's own texts and enabled states stay. All these
        // setters write to views, which is why this runs after every view above has been found.
        if (state != null && state.getString("departureDateButtonText") != null && !state.getString("departureDateButtonText").equals("")) {
                setDepartureDateButtonText(state.getString("departureDateButtonText"));
                setDepartureStopButtonText(state.getString("departureStopButtonText"));
                setDestinationStopButtonText(state.getString("destinationStopButtonText"));
                setDestinationStopButtonEnabled(state.getBoolean("destinationStopButtonEnabled"));
                setDepartureTimeButtonText(state.getString("departureTimeButtonText"));
                setDepartureTimeButtonEnabled(state.getBoolean("departureTimeButtonEnabled"));
                setScheduleButtonText(state.getString("scheduleButtonText"));
                // getBoolean returns a primitive, so Java picks the boolean overload of
                // setScheduleButtonEnabled, which stores the flag but leaves the button's enabled
                // state as it is.
                setScheduleButtonEnabled(state.getBoolean("scheduleButtonEnabled"));
                setGoButtonEnabled(state.getBoolean("goButtonEnabled"));
                setMessageText(state.getString("messageText"));
                setSaveButtonText(state.getString("saveButtonText"));
        }


        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);


        ImageView hideWindow = view.findViewById(R.id.hideWindow);
        hideWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.showSwappedOutFragment();
            }
        });



        return view;

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear and trips are consumed here by returning true; any other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.tripPickerMenuClear:
                mListener.clearClicked();
                return true;
            case R.id.tripPickerMenuTrips:
                mListener.tripsClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds this fragment's items to the menu it is given rather than replacing its contents.
        inflater.inflate(R.menu.trip_picker_menu, menu);
    }


    /**
     * Stores the mirrored labels and flags under the keys onCreateView reads, so a recreated view
     * comes back with the same texts and enabled states.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("departureDateButtonText", departureDateButtonText);
        outState.putString("departureStopButtonText", departureStopButtonText);
        outState.putString("destinationStopButtonText", destinationStopButtonText);
        outState.putString("departureTimeButtonText", departureTimeButtonText);
        outState.putString("departureDateButtonText", departureDateButtonText);
        outState.putString("scheduleButtonText", scheduleButtonText);
        outState.putString("messageText", messageText);



        outState.putBoolean("destinationStopButtonEnabled", destinationStopButtonEnabled);
        outState.putBoolean("departureTimeButtonEnabled", departureTimeButtonEnabled);
        outState.putBoolean("scheduleButtonEnabled", scheduleButtonEnabled);
        outState.putBoolean("goButtonEnabled", goButtonEnabled);

        // Saved so that after recreation the schedule button is wired or hidden, and the date
        // button enabled, the same way as before.
        outState.putBoolean("showScheduleButton", showScheduleButton);
        outState.putBoolean("allowDateChange", allowDateChange);

        outState.putString("saveButtonText", saveButtonText);
    }



    /**
     * Like the other label setters, this stores the text for saving and shows it at once, so it
     * requires the view to exist.
     */
    public void setDepartureDateButtonText(String departureDateButtonText) {
        this.departureDateButtonText = departureDateButtonText;
        departureDateButton.setText(departureDateButtonText);
    }

    public void setDepartureStopButtonText(String departureStopButtonText) {
        // The argument must be non-null, since equals is called on it. The info button is enabled
        // only when the label differs from the departure prompt string, that is, once a real stop
        // is shown; setting the prompt text itself disables it.
        departureStopInfoButton.setEnabled(!departureStopButtonText.equals(getResources().getString(R.string.trip_picker_departure_prompt)));
        this.departureStopButtonText = departureStopButtonText;
        departureStopButton.setText(departureStopButtonText);

    }

    public void setDestinationStopButtonText(String destinationStopButtonText) {
        // Same rule for the destination: the info button stays disabled while the label equals the
        // destination prompt.
        destinationStopInfoButton.setEnabled(!destinationStopButtonText.equals(getResources().getString(R.string.trip_picker_destination_prompt)));
        this.destinationStopButtonText = destinationStopButtonText;
        destinationStopButton.setText(destinationStopButtonText);
    }

    public void setDepartureTimeButtonText(String departureTimeButtonText) {
        this.departureTimeButtonText = departureTimeButtonText;
        departureTimeButton.setText(departureTimeButtonText);
    }


    public void setScheduleButtonText(String scheduleButtonText) {
        this.scheduleButtonText = scheduleButtonText;
        // scheduleButton is found only when the schedule button is shown, so in the other case the
        // text is stored but not applied.
        if (showScheduleButton) {
            scheduleButton.setText(scheduleButtonText);
        }
    }

    public void setSaveButtonText(String saveButtonText) {
        this.saveButtonText = saveButtonText;
        saveTripButton.setText(saveButtonText);
    }


    /**
     * Takes a Boolean, so a null argument throws when unboxed; the flag is stored for
     * onSaveInstanceState before being applied.
     */
    public void setDestinationStopButtonEnabled(Boolean enabled) {
        destinationStopButtonEnabled = enabled;
        destinationStopButton.setEnabled(destinationStopButtonEnabled);
    }

    public void setDepartureTimeButtonEnabled(Boolean enabled) {
        departureTimeButtonEnabled = enabled;
        departureTimeButton.setEnabled(departureTimeButtonEnabled);
    }


    /**
     * Requires the schedule button to be shown, because scheduleButton is found only then. Callers
     * passing a primitive boolean reach the overload below instead of this one.
     */
    public void setScheduleButtonEnabled(Boolean scheduleButtonEnabled) {
        this.scheduleButtonEnabled = scheduleButtonEnabled;
        scheduleButton.setEnabled(scheduleButtonEnabled);
    }

    /**
     * Go and save share one flag, so the two buttons are always enabled or disabled together.
     */
    public void setGoButtonEnabled(Boolean goButtonEnabled) {
        this.goButtonEnabled = goButtonEnabled;
        goButton.setEnabled(goButtonEnabled);
        saveTripButton.setEnabled(goButtonEnabled);
    }




    public boolean isScheduleButtonEnabled() {
        return scheduleButtonEnabled;
    }

    /**
     * Stores the flag only, without touching the button; Java chooses this version over the
     * Boolean one whenever the argument is a primitive boolean.
     */
    public void setScheduleButtonEnabled(boolean scheduleButtonEnabled) {
        this.scheduleButtonEnabled = scheduleButtonEnabled;
    }

    public boolean isShowScheduleButton() {
        return showScheduleButton;
    }

    /**
     * Has an effect only if called before onCreateView with no bundle present, since onCreateView
     * reads the flag once and overwrites it from any bundle.
     */
    public void setShowScheduleButton(boolean showScheduleButton) {
        this.showScheduleButton = showScheduleButton;
    }

    public boolean isAllowDateChange() {
        return allowDateChange;
    }

    /**
     * Same timing rule as setShowScheduleButton: the flag is read only when the view is created.
     */
    public void setAllowDateChange(boolean allowDateChange) {
        this.allowDateChange = allowDateChange;
    }

    /**
     * Each click handler and menu action in this fragment maps to exactly one method here, and the
     * host activity must implement all of them.
     */
    public interface TripPickerListener extends SwappableFragmentListener {
        void departureDateClicked();
        void departureStopClicked();
        void departureStopInfoClicked();

        void destinationStopClicked();
        void destinationStopInfoClicked();

        void departureTimeClicked();

        void scheduleClicked();

        void goClicked();

        void saveTripClicked();
        void websiteClicked();

        void clearClicked();
        void tripsClicked();
    }


}
