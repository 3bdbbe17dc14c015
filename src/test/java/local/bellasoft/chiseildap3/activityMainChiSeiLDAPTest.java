package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class activityMainChiSeiLDAPTest {

    @Test
    public void primoAvvioScriveLeImpostazioniAvviaIlServizioEApreInfo() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent avvio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activityMainChiSeiLDAP main = Robolectric.buildActivity(activityMainChiSeiLDAP.class, avvio).setup().get();

        assertTrue(strumentiProva.impostazioni().getBoolean("PRIMA", false));
        assertEquals("10.10.10.10", strumentiProva.impostazioni().getString("IPLDAP", ""));
        assertEquals("BOTTOM", strumentiProva.impostazioni().getString("POSIZIONESERVIZIO", ""));
        assertEquals(servizioControlloChiamate.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent aperta;
        do {
            aperta = shadowOf(main).getNextStartedActivity();
        } while (aperta.getComponent() == null);
        assertEquals(activityInfo.class.getName(), aperta.getComponent().getClassName());
        assertEquals(6, ((Spinner) main.findViewById(R.id.listaFiltri)).getCount());
    }
}
