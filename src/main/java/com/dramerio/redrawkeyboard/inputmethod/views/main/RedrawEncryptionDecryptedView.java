package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.AesCbcWithIntegrity;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;

/**
 * Shows an incognito message in clear: when it becomes visible it decrypts the copied text (the
 * encrypted message received in a chat), with the key the strip's encryption bar uses.
 */
public class RedrawEncryptionDecryptedView extends FrameLayout {
    /**
     * The key selector of RedrawSuggestionStripView.setTextToEncrypt.
     */
    private static final int KEY_SELECTOR = 6;

    private final TextView mDecryptedText;
    private BaseGoogleKeyboardView.Listener mListener;

    public RedrawEncryptionDecryptedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kbd_encryption_decrypted_view, this);
        mDecryptedText = findViewById(R.id.decrypted_text);
        findViewById(R.id.decrypted_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseIncognitoDecryptedView();
                }
            }
        });
    }

    public void setListener(BaseGoogleKeyboardView.Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE) {
            showDecrypted(readClipboard());
        }
    }

    private void showDecrypted(CharSequence encryptedText) {
        final String decrypted = encryptedText == null ? null :
                AesCbcWithIntegrity.decryptString(encryptedText.toString(), KEY_SELECTOR);
        if (decrypted != null) {
            mDecryptedText.setText(decrypted);
        } else {
            mDecryptedText.setText(R.string.kbd_incognito_nothing_to_decrypt);
        }
    }

    private CharSequence readClipboard() {
        final ClipboardManager clipboard =
                (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).getText();
    }
}
