package dk54.barbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class G9ScratchTest {

    PlaylistAdminActivity player(StubBackend b) {
        Intent i = new Intent().putExtra("mailAdminPriPrihlaseni", "ucho@bar.example").putExtra("hesloAdminPriPrihlaseni", "ucho123").putExtra("prvniPrihlaseni", "5");
        PlaylistAdminActivity p = Robolectric.buildActivity(PlaylistAdminActivity.class, i).setup().get();
        Wait.idle(3000);
        return p;
    }

    @Test
    public void paidHeadAndClearIcon() throws Exception {
        StubBackend b = StubHost.start();
        b.venue("ucho@bar.example").queue.get(0).placeno = "544";
        PlaylistAdminActivity p = player(b);
        System.out.println("clear icon on empty: " + p.autoText.getCompoundDrawables()[2]);
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.idle(9000);
        System.out.println("playing " + p.idSongCoPraveHraje + " plc1 " + p.plc1isPlaying() + " plc2 " + p.plc2isPlaying());
        ListView lv = p.findViewById(R.id.playlistAdminListView);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog title " + shadowOf(d).getTitle());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle(2000);
        System.out.println("after erase: playing " + p.idSongCoPraveHraje + " plc1 " + p.plc1isPlaying() + " plc2 " + p.plc2isPlaying() + " queue " + b.venue("ucho@bar.example").queue.size());
    }

    @Test
    public void radioToPlaylist() throws Exception {
        StubBackend b = StubHost.start();
        b.venue("ucho@bar.example").queue.clear();
        PlaylistAdminActivity p = player(b);
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.idle(9000);
        System.out.println("radio " + p.radioON + " playing " + p.idSongCoPraveHraje + " texts " + Wait.texts(p.getWindow().getDecorView()));
        p.coverImage.performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != d);
        AlertDialog d2 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d2).clickOnItem(0);
        Wait.idle(1000);
        System.out.println("playlist 10 " + b.playlists.get("10").songs + " playing " + p.idSongCoPraveHraje);
    }

    @Test
    public void djPause() throws Exception {
        StubBackend b = StubHost.start();
        PlaylistAdminActivity p = player(b);
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.idle(9000);
        p.findViewById(R.id.buttonDjModAdmin).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(500);
        Intent dj = shadowOf(p).getNextStartedActivity();
        System.out.println("dj " + dj + " jePause " + p.jePause + " playing " + p.plc1isPlaying() + p.plc2isPlaying());
        DJmodActivity dja = Robolectric.buildActivity(DJmodActivity.class, dj).setup().get();
        Wait.idle(1000);
        System.out.println("djmod " + b.venue("ucho@bar.example").djmod);
        ((ViewGroup) dja.findViewById(R.id.djmodText).getParent()).getChildAt(2).performClick();
        Wait.idle(1000);
        System.out.println("djmod " + b.venue("ucho@bar.example").djmod);
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.idle(1000);
        System.out.println("resumed jePause " + p.jePause + " playing " + p.idSongCoPraveHraje + p.plc1isPlaying() + p.plc2isPlaying());
        Wait.idle(65000);
        System.out.println("later playing " + p.idSongCoPraveHraje + " " + p.plc1isPlaying() + p.plc2isPlaying() + " jePause " + p.jePause);
    }
}
