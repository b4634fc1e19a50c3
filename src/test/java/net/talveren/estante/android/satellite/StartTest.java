package net.talveren.estante.android.satellite;

import org.junit.Test;

import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /** Launch: loading, sign-in and sync give way to the home screen with the stand-in's data. */
    @Test
    public void launchShowsHomeWithSyncedContents() throws Exception {
        MainActivity activity = startHome().get();
        assertEquals(4, new ContentTblOpenHelper(activity).getAll(true).size());
        assertTrue(((SatelliteApplication) activity.getApplication()).getNewsList().size() > 0);
    }
}
