package cu.laufer.pagoxmovil.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void grantedStartShowsTitleAndVersion() throws Exception {
        TestSupport.setUp(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.version_de_pruebas).toUpperCase(), toolbar.getTitle().toString());
        assertTrue(activity.freeButton.getText().toString().startsWith("¡¡ VERSIÓN "));
    }
}
