/*
 * Fragment showing the legs of one itinerary with scheduled times and live status text, plus back,
 * save-trip and hide controls. Every button and menu action is forwarded to the hosting activity,
 * which must implement BusInfoListener. The itinerary and save-button label come from saved state
 * if present, otherwise from the fragment arguments, and are written back when state is saved.
 * setItinerary rebuilds the leg rows from scratch, and both it and setSaveButtonText need the
 * views that onCreateView looks up.
 */
package dorlaren.coachwcl.mobile.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dorlaren.android.publicschedule.domain.ConfiguredTripStatus;
import dorlaren.android.publicschedule.domain.Itinerary;
import dorlaren.android.publicschedule.domain.Leg;
import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.SwappableFragmentListener;

/**
 * This is the fragment containing the bus info. 
 *
 */
public class BusInfoFragment extends Fragment {

    /**
     * Last itinerary given to setItinerary, possibly null; it is stored in the instance state.
     */
    private Itinerary itinerary;
    
    /**
     * Host activity, cast in onAttach; every click and menu action is routed to it.
     */
    private BusInfoListener mListener;
    
    /**
     * Container that setItinerary clears and refills with one inflated row per leg; it is null
     * until onCreateView runs.
     */
    private LinearLayout tripLegHolderLayout;
    
    private Button backButton;
    
    private Button saveTripButton;
    
    /**
     * Current save-button label, kept so it survives recreation through onSaveInstanceState.
     */
    private String saveButtonText = "Save Trip";
    
    
    /**
     * Callbacks the host must provide; the hide icon uses the inherited showSwappedOutFragment.
     */
    public static interface BusInfoListener extends SwappableFragmentListener {
        public void busInfoBackClicked();
        
        public void tripsClicked();
        
        public void busInfoRefreshClicked();
        
        public void saveTripClicked();
    }
    
    public BusInfoFragment() {
        
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // Fails at attach time with a clearer message when the host lacks the callbacks,
            // instead of failing on the first click.
            mListener = (BusInfoListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BusInfoListener");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bus_info, container, false);

        Bundle bundle;
        
        // Saved state takes precedence over the arguments, because it holds the itinerary and
        // label as they were when the fragment was last saved.
        if(savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getArguments();
        }
        
        
        
        // find the linear layout for the trip legs
        tripLegHolderLayout = v.findViewById(R.id.busInfoTripLegHolderFl);
        
        // Must come after the container lookup above, because setItinerary adds leg rows to it.
        if(bundle != null) {
            setItinerary(bundle.getParcelable("itinerary"));
        }
        
        ImageView hideBusInfoFragment = v.findViewById(R.id.hideWindow);
        hideBusInfoFragment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.showSwappedOutFragment();
            }
        });
        
        backButton = v.findViewById(R.id.busInfoBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.busInfoBackClicked();
            }
        });
        
        saveTripButton = v.findViewById(R.id.busInfoSaveTrip);
        saveTripButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.saveTripClicked();
            }
        });
        
        // Comes after saveTripButton is found, because setSaveButtonText writes straight to the
        // button. If the bundle lacks the key, the label becomes null.
        if(bundle != null) {
            setSaveButtonText(bundle.getString("saveButtonText"));
        }
        
        // enable the onCreateOptionsMenu method
        setHasOptionsMenu(true);
        
        return v;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the trips and refresh items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.bus_info_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar's home button behaves the same as the on-screen back button.
            case android.R.id.home:
                mListener.busInfoBackClicked();
                return true;
            case R.id.busInfoMenuTrips:
                mListener.tripsClicked();
                return true;
            case R.id.busInfoMenuRefresh:
                mListener.busInfoRefreshClicked();
                return true;
            // Returning true marks an item as handled; any other item goes to the default
            // handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreateView reads back.
        outState.putParcelable("itinerary", itinerary);
        outState.putString("saveButtonText", saveButtonText);
    }
    
    public void setBusNameText(RelativeLayout rl, TextView tv, String coachPositionName) {
        
        // A null or empty name hides the row and clears the text, so a stale name from a recycled
        // view cannot show through.
        if(coachPositionName == null || coachPositionName.equals("")) {
            rl.setVisibility(RelativeLayout.GONE);
            tv.setText("");
            
        } else {
        
            rl.setVisibility(RelativeLayout.VISIBLE);
            
            tv.setText(coachPositionName);
        }  
    }
    
    public void setDepartureStatusText(LinearLayout ll, TextView tv, String departureDisplayStatus, String departureDisplayStatusColor) {
        
        // Same show-or-hide rule as setBusNameText, and a hidden row also has its colour reset to
        // the default.
        if(departureDisplayStatus == null || departureDisplayStatus.equals("")) {
            ll.setVisibility(LinearLayout.GONE);
            tv.setText("");
            tv.setTextColor(getResources().getColor(R.color.text_color));
            
        } else {
        
            ll.setVisibility(LinearLayout.VISIBLE);
            
            tv.setText(departureDisplayStatus);
            
            // Text with no colour uses the default text colour. A colour string that
            // Color.parseColor cannot read throws IllegalArgumentException.
            if(departureDisplayStatusColor != null) {
                tv.setTextColor(Color.parseColor(departureDisplayStatusColor));
            } else {
                tv.setTextColor(getResources().getColor(R.color.text_color));
            }
        } 
    }
    
    public void setDestinationStatusText(LinearLayout ll, TextView tv, String destinationDisplayStatus, String destinationDisplayStatusColor) {
        
        if(destinationDisplayStatus == null || destinationDisplayStatus.equals("")) {
            ll.setVisibility(LinearLayout.GONE);
            tv.setText("");
            tv.setTextColor(getResources().getColor(R.color.text_color));
        } else {
        
            ll.setVisibility(LinearLayout.VISIBLE);
            
            tv.setText(destinationDisplayStatus);
            
            if(destinationDisplayStatusColor != null) {
                tv.setTextColor(Color.parseColor(destinationDisplayStatusColor));
            } else {
                tv.setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    }
    
    /**
     * A service alert takes precedence over the trip status. With alert text "Detour" and status
     * "On time", only the alert row is shown. The status shows only when there is no alert text.
     */
    public void setServiceAlertAndStatusText(LinearLayout tripStatusLl, TextView tripStatusTv, String globalStatusText, String globalStatusTextColor, LinearLayout serviceAlertLl, TextView serviceAlertTv, String globalServiceAlertText, String globalServiceAlertTextColor) {
        
        if(globalServiceAlertText == null || globalServiceAlertText.equals("")) {
            serviceAlertLl.setVisibility(LinearLayout.GONE);
            serviceAlertTv.setText("");
            
            if(globalStatusText == null || globalStatusText.equals("")) {
                tripStatusLl.setVisibility(LinearLayout.GONE);
                tripStatusTv.setText(""); 
            } else {
                tripStatusLl.setVisibility(LinearLayout.VISIBLE);
                tripStatusTv.setText(globalStatusText); 
                
                if(globalStatusTextColor != null) {
                    tripStatusTv.setTextColor(Color.parseColor(globalStatusTextColor));
                } else {
                    tripStatusTv.setTextColor(getResources().getColor(R.color.text_color));
                }
            } 
            
        } else {
            
            serviceAlertLl.setVisibility(LinearLayout.VISIBLE);
            serviceAlertTv.setText(globalServiceAlertText);
            
            if(globalServiceAlertTextColor != null) {
                serviceAlertTv.setTextColor(Color.parseColor(globalServiceAlertTextColor));
            } else {
                serviceAlertTv.setTextColor(getResources().getColor(R.color.text_color));
            }
            
            // The status row is hidden even when status text exists, so only one of the two rows
            // is ever visible.
            tripStatusLl.setVisibility(LinearLayout.GONE);
            tripStatusTv.setText(""); 
        } 
    }
    
    public Itinerary getItinerary() {
        return itinerary;
    }

    /**
     * Stores the itinerary and, when it is non-null, replaces all leg rows. A null itinerary is
     * stored but leaves the existing rows on screen.
     */
    public void setItinerary(Itinerary itinerary) {
        
        this.itinerary = itinerary;
        
        if(itinerary != null) {
            
            // Clearing first keeps repeated calls from stacking duplicate rows.
            tripLegHolderLayout.removeAllViews();
            
            for(Leg leg : itinerary.getLegs()) {
                
                // getActivity is dereferenced here, so this works only while the fragment is
                // attached.
                View tripLegView = View.inflate(getActivity().getApplicationContext(), R.layout.bus_info_leg, null);
                
                TextView tempTv = tripLegView.findViewById(R.id.busInfoDepartureDateTv);
                // Every leg shows the itinerary's single service date.
                tempTv.setText(itinerary.getServiceDate());
                
                tempTv = tripLegView.findViewById(R.id.busInfoDepartureStopTv);
                tempTv.setText(leg.getDepartureStopName());
                
                tempTv = tripLegView.findViewById(R.id.busInfoDestinationStopTv);
                tempTv.setText(leg.getDestinationStopName());
                
                tempTv = tripLegView.findViewById(R.id.busInfoScheduleNumberTv);
                tempTv.setText(leg.getRouteName());
                
                tempTv = tripLegView.findViewById(R.id.busInfoScheduledDepartureTv);
                tempTv.setText(itinerary.formatSecondsAsTimeString(leg.getDepartureStopTimezone(), leg.getDepartureStopDepartureSeconds(), true));
                
                tempTv = tripLegView.findViewById(R.id.busInfoScheduledArrivalTv);
                tempTv.setText(itinerary.formatSecondsAsTimeString(leg.getDestinationStopTimezone(), leg.getDestinationStopArrivalSeconds(), true));
                
                // get the objects that need to be adjusted depending on whether or not display strings exist
                TextView busNameTv = tripLegView.findViewById(R.id.busInfoBusNameTv);
                TextView departureDisplayStatusTv = tripLegView.findViewById(R.id.busInfoDepartureStatusTv);
                TextView destinationDisplayStatusTv = tripLegView.findViewById(R.id.busInfoArrivalStatusTv);
                TextView globalStatusTv = tripLegView.findViewById(R.id.busInfoTripStatusTv);
                TextView globalServiceAlertTv = tripLegView.findViewById(R.id.busInfoServiceAlertTv);
                
                // get the LinearLayouts that need to be turned on or off depending on the existence of text
                LinearLayout tripStatusLl = tripLegView.findViewById(R.id.busInfoTripStatusLL);
                LinearLayout serviceAlertLl = tripLegView.findViewById(R.id.busInfoServiceAlertLL);
                RelativeLayout busNameRl = tripLegView.findViewById(R.id.busInfoBusNameLL);
                LinearLayout departureDisplayStatusLl = tripLegView.findViewById(R.id.busInfoDepartureStatusLL);
                LinearLayout destinationDisplayStatusLl = tripLegView.findViewById(R.id.busInfoDestinationStatusLL);
                
                // Without a status object, the row's status views keep whatever the layout gives
                // them.
                if(leg.getConfiguredTripStatus() != null) {
                    
                    ConfiguredTripStatus cts = leg.getConfiguredTripStatus();
                    
                    // A missing coach position is passed as empty text, so the bus name row is
                    // hidden.
                    if(cts.getCoachPosition() == null) {
                        setBusNameText(busNameRl, busNameTv, "");
                    } else {
                        setBusNameText(busNameRl, busNameTv, cts.getCoachPosition().getName());
                    }
                    
                    setServiceAlertAndStatusText(tripStatusLl, globalStatusTv, cts.getGlobalStatusText(), cts.getGlobalStatusTextColor(), serviceAlertLl, globalServiceAlertTv, cts.getGlobalServiceAlertText(), cts.getGlobalServiceAlertTextColor());
                    
                    setDepartureStatusText(departureDisplayStatusLl, departureDisplayStatusTv, cts.getDepartureDisplayStatus(), cts.getDepartureDisplayStatusColor());
                    setDestinationStatusText(destinationDisplayStatusLl, destinationDisplayStatusTv, cts.getDestinationDisplayStatus(), cts.getDestinationDisplayStatusColor());
                    
                }
                
                tripLegHolderLayout.addView(tripLegView);
            }
        }
    }
    
    /**
     * Updates both the stored label, which is kept for saved state, and the button itself.
     * saveTripButton is null until onCreateView has run.
     */
    public void setSaveButtonText(String saveButtonText) {
        this.saveButtonText = saveButtonText;
        saveTripButton.setText(saveButtonText);
    }
    
}
