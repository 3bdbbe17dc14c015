/*
 * Checks that activityChiamaDaListaChiamate, reached through a text-selection request, shows no
 * dialog when the request carries no text and shows a popup whose message is the selected number
 * when it does.
 */
package local.bellasoft.chiseildap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A number selected in another app, sent as Android sends a text-selection request.
 */
@RunWith(RobolectricTestRunner.class)
public class activityChiamaDaListaChiamateTest {

    /**
     * Asks the package manager which of the app's activities answers ACTION_PROCESS_TEXT for plain
     * text, so the request targets the activity the manifest declares.
     */
    private Intent richiesta() {
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
        ResolveInfo attivita = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(attivita.activityInfo.packageName, attivita.activityInfo.name);
    }

    @Test
    public void testoSelezionatoAppareNelPopupEUnaRichiestaVuotaNonMostraNulla() {
        // A launch with no Intent and a request with no text must both leave no dialog behind.
        Robolectric.buildActivity(activityChiamaDaListaChiamate.class).setup();
        Robolectric.buildActivity(activityChiamaDaListaChiamate.class, richiesta()).setup();
        strumentiProva.aspetta(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // The read-only flag is set the way a calling app marks selected text that cannot be
        // replaced.
        Robolectric.buildActivity(activityChiamaDaListaChiamate.class,
                richiesta().putExtra(Intent.EXTRA_PROCESS_TEXT, "0612345678").putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)).setup();
        strumentiProva.aspetta(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("0612345678", strumentiProva.messaggioPopup());
    }
}
