package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K14: the strip's encryption bar shows the text encrypted; the decrypted view shows a copied
 * encrypted text back in clear, and refuses a tampered one.
 */
@RunWith(RobolectricTestRunner.class)
public class IncognitoTest {
    @Test
    public void encryptedTextDecryptsBackAndTamperingIsRefused() {
        final KeyboardHarness keyboard = new KeyboardHarness();
        final RedrawSuggestionStripView strip = keyboard.inputView.getSuggestionStripView();
        strip.setTextToEncrypt("meet me at noon");
        final String encrypted =
                ((TextView) strip.findViewById(R.id.enc_type_here_view)).getText().toString();
        assertNotEquals("meet me at noon", encrypted);
        assertEquals(3, encrypted.split(":").length);

        final TextView decrypted =
                keyboard.inputView.getEncryptionDecryptedView().findViewById(R.id.decrypted_text);
        copy(keyboard, encrypted);
        keyboard.service.getKeyboardSwitcher().onShowIncognitoDecryptedLayout();
        assertEquals(View.VISIBLE, keyboard.inputView.getEncryptionDecryptedView().getVisibility());
        assertEquals("meet me at noon", decrypted.getText().toString());

        keyboard.service.getKeyboardSwitcher().onCloseIncognitoDecryptedView();
        final String tampered = encrypted.substring(0, encrypted.length() - 2) + "AA";
        copy(keyboard, tampered.equals(encrypted) ? encrypted.replace('A', 'B') : tampered);
        keyboard.service.getKeyboardSwitcher().onShowIncognitoDecryptedLayout();
        assertEquals(keyboard.service.getString(R.string.kbd_incognito_nothing_to_decrypt),
                decrypted.getText().toString());
    }

    private static void copy(KeyboardHarness keyboard, String text) {
        ((ClipboardManager) keyboard.service.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("message", text));
    }
}
