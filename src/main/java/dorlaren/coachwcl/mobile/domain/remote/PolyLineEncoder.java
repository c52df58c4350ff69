/*
 * Converts between lists of map coordinates and the compact polyline text form. Each point is
 * scaled by 100000 and rounded. Only its difference from the previous point is stored, latitude
 * first and then longitude, so the first point is relative to zero. decode reverses encode, with
 * values rounded to five decimal places.
 */
package dorlaren.coachwcl.mobile.domain.remote;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoder and decoder of the polyline encoding.  Encodes a list of (lat, lon) points
 * into a String, and decodes such a String back into a list of (lat, lon) points.
 *
 */
public class PolyLineEncoder {

    private static void encode(long v, StringBuffer result) {
        // Zigzag step: doubling, and inverting negatives, gives a non-negative value whose lowest
        // bit marks the sign, so -1 becomes 1 and 3 becomes 6.
        long shifted = v << 1;
        if (v < 0) {
            shifted = ~shifted;
        }
        // Emits five bits per character, low bits first, with 0x20 set on every chunk but the
        // last. For 17, shifted is 34, which gives 'a' and then '@'.
        while (shifted >= 0x20) {
            result.append(Character.toChars((int) ((0x20 | (shifted & 0x1f)) + 63)));
            shifted >>= 5;
        }
        result.append(Character.toChars((int) (shifted + 63)));
    }

    public static String encode(List<LatLng> list) {
        long last_lat = 0;
        long last_lng = 0;
        
        StringBuffer result = new StringBuffer();
        for (LatLng loc : list) {
            long lat = Math.round(1.0e5 * loc.latitude);
            long lng = Math.round(1.0e5 * loc.longitude);

            encode(lat - last_lat, result);
            encode(lng - last_lng, result);

            last_lat = lat;
            last_lng = lng;
        }

        return result.toString();
    }
    
    public static List<LatLng> decode(String encodedString) {
        int index = 0, len = encodedString.length(), lat = 0, lng = 0;
        List<LatLng> array = new ArrayList<LatLng>(); // initialise the list
        

        while (index < len) {
           
            // latitude
            int b, shift = 0, result = 0; 
           
            do {
                 // Rebuilds the value five bits at a time until a chunk lacks 0x20; a string that
                 // ends mid-value makes charAt throw.
                 b = encodedString.charAt(index++) - 63; 
                 result |= (b & 0x1f) << shift;
                 shift += 5;
                 
            } while (b >= 0x20);
            
            // Undoes the zigzag, where an odd value means negative: 34 gives 17 and 1 gives -1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            
            lat += dlat;
            
         // longitude

            shift = 0;
            result = 0;
            do {
                b = encodedString.charAt(index++) - 63; 
                result |= (b & 0x1f) << shift;
                shift += 5; 
            
            } while (b >= 0x20); 
            
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1)); 
            
            lng += dlng;

            LatLng loc = new LatLng(lat / 1E5, lng / 1E5);     

            array.add(loc);          
        } 

      return array; 
    }
    
}
