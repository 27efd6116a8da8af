/*
 * Drives the keyboard's encryption strip from end to end through a KeyboardHost attached to an
 * activity. One test types some text, switches encryption on, reads the encrypted bar, decrypts
 * from the clipboard, sends, and then switches incognito off through the menu. The other test
 * checks that the decryption-mode preference survives a restart. Every test first starts a fresh
 * application, so no singleton state carries over from an earlier test. The copy helper puts text
 * on the clipboard, which is where the decrypt button reads it.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * K14: the strip's encryption button switches encryption on; the bar shows the text typed since
 * then encrypted and send puts it in the editor; decrypt shows a copied encrypted text in clear;
 * the menu's incognito card switches it off.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncognitoTest {
    @Before
    public void startApplication() {
        // Clears the process-wide managers and starts the lazily loaded application, so each test
        // sees only its own state.
        KeyboardHost.startApplication();
    }

    @Test
    public void theStripButtonEncryptsWhatIsTypedAndDecryptShowsItBack() {
        final KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_NONE);
        // Attached so the input view sits in the editor's window before any strip button is
        // clicked.
        host.attach();
        final View strip = host.inputView.getSuggestionStripView();
        // Typed before encryption is switched on, so it goes straight to the editor and is
        // expected in front of the encrypted text after send.
        host.type("hi ");
        KeyboardHarness.click(strip.findViewById(R.id.encryption_button));
        host.type("meet at noon");
        final String encrypted =
                ((TextView) strip.findViewById(R.id.enc_type_here_view)).getText().toString();
        // The bar holds only what was typed after the button, in encrypted form, so it must differ
        // from the clear text.
        assertNotEquals("meet at noon", encrypted);

        final View decryptedView = host.inputView.getEncryptionDecryptedView();
        final TextView decrypted = decryptedView.findViewById(R.id.decrypted_text);
        // Decrypt reads the clipboard, so the encrypted text is copied first. A later copy of
        // clear text expects the nothing-to-decrypt message instead.
        copy(host, encrypted);
        KeyboardHarness.click(strip.findViewById(R.id.decrypt_button));
        assertEquals("meet at noon", decrypted.getText().toString());
        // Closes the decrypted panel, so the next decrypt click writes a fresh result into the
        // same text view.
        KeyboardHarness.click(decryptedView.findViewById(R.id.decrypted_close_button));
        copy(host, "meet at noon");
        KeyboardHarness.click(strip.findViewById(R.id.decrypt_button));
        assertEquals(host.service.getString(R.string.kbd_incognito_nothing_to_decrypt),
                decrypted.getText().toString());

        KeyboardHarness.click(strip.findViewById(R.id.encryption_send_button));
        // Send appends the encrypted text after "hi ". None of the clear text typed while
        // encrypting reaches the editor.
        assertEquals("hi " + encrypted, host.text());
        KeyboardHarness.click(host.inputView.getMenuView().getSettingsPage()
                .findViewById(R.id.incognito_button));
        // With incognito off, typing goes straight to the editor again and the encryption layout
        // is gone.
        host.type("ok");
        assertEquals("hi " + encrypted + "ok", host.text());
        assertEquals(View.GONE, strip.findViewById(R.id.layout_encryption).getVisibility());
    }

    @Test
    public void theDecryptionModeIsKeptOverARestart() {
        // Set before the restart. The restart rebuilds the singletons, so the value read
        // afterwards can only come from stored preferences.
        RedrawPreferences.getInstance().setDecryptionMode(true);
        CoreTestSupport.restartApp();
        assertTrue(RedrawPreferences.getInstance().isDecryptionMode());
    }

    /**
     * Sets the text as the primary clip of the service's clipboard, which is where the decrypt
     * button looks. The label plays no part in the checks.
     */
    private static void copy(KeyboardHost host, String text) {
        ((ClipboardManager) host.service.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("message", text));
    }
}
