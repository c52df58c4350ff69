/*
 * Activity that finishes itself during creation, so launching it shows nothing.
 */
package dorlaren.coachwcl.mobile;

import android.app.Activity;
import android.os.Bundle;

public class FinActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
    
}
