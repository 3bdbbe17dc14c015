/*
 * Checks that the manifest receiver starts servizioControlloChiamate on boot completion and on
 * replacement of the app's own package, but only when ALBOOT is true. dopo sends the broadcast,
 * idles the main looper so the receiver runs, and returns the next started service, or null if
 * none was started.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The boot receiver, reached through the manifest by the broadcasts Android sends.
 */
@RunWith(RobolectricTestRunner.class)
public class startupServiceTest {

    private Intent dopo(String azione) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(azione));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void avvioEAggiornamentoAvvianoIlServizioSoloConALBOOT() {
        strumentiProva.impostazioni().edit().putBoolean("ALBOOT", true).commit();
        assertEquals(servizioControlloChiamate.class.getName(), dopo(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        assertEquals(servizioControlloChiamate.class.getName(), dopo(Intent.ACTION_MY_PACKAGE_REPLACED).getComponent().getClassName());

        strumentiProva.impostazioni().edit().putBoolean("ALBOOT", false).commit();
        // With ALBOOT false the boot broadcast starts nothing, so dopo returns null.
        assertNull(dopo(Intent.ACTION_BOOT_COMPLETED));
    }
}
