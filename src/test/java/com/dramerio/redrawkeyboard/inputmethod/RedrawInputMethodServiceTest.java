/*
 * Tests the keyboard service through a KeyboardHost, typing with real touches on the keys. The
 * areas covered are text entry and delete, shift and symbol states, the enter action, an
 * alternative connection, the auto-capital and punctuation settings, word and emoji suggestions,
 * auto-correct, swipe typing and its stored count, the daily usage report, key sound and
 * vibration, the space-key language popup, the email @ popup, one-handed mode, keyboard size and a
 * language change. A preference is set before the host is built when it must be read at input
 * start, and changed mid-test where the open keyboard should follow it at once. Two shadows record
 * what key sounds do: the audio manager keeps the effects played, and the sound pool keeps the
 * last pool a file was loaded into. Both are static, so tests clear them before counting.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.InputPointers;
import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard started by its host, typing into an editor by touches on its keys.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {RedrawInputMethodServiceTest.RecordingAudioManager.class,
        RedrawInputMethodServiceTest.KeptSoundPool.class})
public class RedrawInputMethodServiceTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /** Records the key-click effects played. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Static so that tests can read it. It keeps its entries across tests, which is why tests
         * clear it before counting.
         */
        static final List<Integer> sEffects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(final int effectType, final float volume) {
            // Records only the effect type, not the volume.
            sEffects.add(effectType);
        }
    }

    /** Keeps the last sound pool a sound was loaded into. */
    @Implements(SoundPool.class)
    public static class KeptSoundPool extends ShadowSoundPool {
        /**
         * Replaced on every load, so it holds the pool of the most recent load.
         */
        static ShadowSoundPool sLast;

        @Implementation
        protected int load(final String path, final int priority) {
            sLast = this;
            return super.load(path, priority);
        }
    }

    // Also used between a down and an up, to turn a press into a hold long enough to open popups.
    private static void slowDown() {
        // Longer than a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Before
    public void startApplication() {
        // A fresh application for each test, so no preferences or singletons carry over.
        KeyboardHost.startApplication();
    }

    @Test
    public void lettersSpaceAndDeleteTypeIntoTheEditor() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("hi yo");
        // Delete removes the last character: "hi yo" becomes "hi y".
        host.tap(Constants.CODE_DELETE);
        assertEquals("hi y", host.text());
        assertTrue(RedrawInputMethodService.isVisible());
    }

    @Test
    public void deleteRemovesTheSelectionOrOneCharacter() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("abcdef");
        // The selection from 1 to 4 covers "bcd", so delete removes all of it: "abcdef" becomes
        // "aef".
        host.editor.setSelection(1, 4);
        host.tap(Constants.CODE_DELETE);
        assertEquals("aef", host.text());
        // With the cursor at 0 there is nothing before it, so delete leaves the text unchanged.
        host.editor.setSelection(0);
        host.tap(Constants.CODE_DELETE);
        assertEquals("aef", host.text());
    }

    @Test
    public void shiftOnceCapitalisesOneLetterAndDoubleTapLocksIt() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // One tap shifts a single letter. 'H' comes out capital, and the 'i' and the space that
        // follow are typed unshifted.
        host.tap(Constants.CODE_SHIFT);
        host.type("Hi ");
        slowDown();
        // Two quick taps lock shift, so both letters of "OK" are capital. After a pause, one more
        // tap unlocks it and "ok" is lower case.
        host.tap(Constants.CODE_SHIFT);
        host.tap(Constants.CODE_SHIFT);
        host.type("OK");
        slowDown();
        host.tap(Constants.CODE_SHIFT);
        host.type("ok");
        assertEquals("Hi OKok", host.text());
    }

    @Test
    public void shiftTappedTwiceSlowlyIsOffAndLongPressLocks() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // Two taps two seconds apart switch shift on and then off, so the 'a' stays lower case.
        host.tap(Constants.CODE_SHIFT);
        slowDown();
        host.tap(Constants.CODE_SHIFT);
        host.type("a");
        // Caps lock is sent straight to the service with no coordinates, the code a long press on
        // shift gives.
        host.service.onCodeInput(Constants.CODE_CAPSLOCK, Constants.NOT_A_COORDINATE,
                Constants.NOT_A_COORDINATE, false);
        host.type("BC");
        assertEquals("aBC", host.text());
    }

    @Test
    public void symbolsAndBackToLetters() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // Switches to the symbols layout, where '1', '+' and '!' are found by code. Two
        // symbol-shift taps return to the first symbols page, where '2' is; the switch key then
        // brings back letters.
        host.tap(Constants.CODE_SWITCH_ALPHA_SYMBOL);
        host.type("1+!");
        host.tap(Constants.CODE_SYMBOL_SHIFT);
        host.tap(Constants.CODE_SYMBOL_SHIFT);
        host.type("2");
        host.tap(Constants.CODE_SWITCH_ALPHA_SYMBOL);
        host.type("a");
        assertEquals("1+!2a", host.text());
    }

    @Test
    public void enterPerformsTheEditorsActionOrTypesANewLine() {
        // A single-line editor with a search action: enter performs the action exactly once and
        // adds no text.
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_SEARCH);
        final List<Integer> actions = new ArrayList<>();
        host.editor.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
        host.type("a");
        host.tap(Constants.CODE_ENTER);
        assertEquals("a", host.text());
        assertEquals(1, actions.size());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, (int) actions.get(0));

        final EditText notes = new EditText(host.editor.getContext());
        // The multi-line flag makes enter type a newline instead of performing an action.
        notes.setInputType(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ((ViewGroup) host.editor.getParent()).addView(notes);
        // startInput moves input to the new editor, as a change of focus would.
        host.startInput(notes);
        host.type("a");
        host.tap(Constants.CODE_ENTER);
        host.type("b");
        assertEquals("a\nb", notes.getText().toString());
    }

    @Test
    public void typingFollowsTheAlternativeConnectionWhileSet() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        final EditText search = new EditText(host.editor.getContext());
        final EditorInfo searchInfo = new EditorInfo();
        // While an alternative connection is set, typing goes to it. Setting it back to null
        // returns typing to the editor.
        host.service.setAlternativeInputConnection(search.onCreateInputConnection(searchInfo),
                searchInfo);
        host.type("cat");
        host.service.setAlternativeInputConnection(null, null);
        host.type("dog");
        assertEquals("cat", search.getText().toString());
        assertEquals("dog", host.text());
    }

    @Test
    public void autoCapitalDoubleSpacePeriodAndSpaceAfterCommaFollowTheSettings() {
        KeyboardHost.setPreference(R.string.pref_key_auto_capitalize, true);
        KeyboardHost.setPreference(R.string.pref_key_double_space_period, true);
        KeyboardHost.setPreference(R.string.pref_key_space_after_comma, true);
        // The cap-sentences flag lets auto-capital apply at the start. Example: "hi,yo  ok"
        // becomes "Hi, yo. Ok": a space follows the comma, the double space becomes a period and a
        // space, and the next letter is capitalised.
        final KeyboardHost host = new KeyboardHost(TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                EditorInfo.IME_ACTION_NONE);
        host.type("hi,yo  ok");
        assertEquals("Hi, yo. Ok", host.text());

        KeyboardHost.setPreference(R.string.pref_key_auto_capitalize, false);
        KeyboardHost.setPreference(R.string.pref_key_double_space_period, false);
        KeyboardHost.setPreference(R.string.pref_key_space_after_comma, false);
        // Cleared and input restarted, so the keyboard starts again with the settings now off and
        // types the text exactly.
        host.editor.setText("");
        host.startInput(host.editor);
        host.type("hi,yo  ok");
        assertEquals("hi,yo  ok", host.text());
    }

    @Test
    public void aTappedSuggestionReplacesTheTypedWord() {
        KeyboardHost.setPreference(R.string.pref_key_predictions, true);
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("hel");
        final ViewGroup strip = host.inputView.findViewById(R.id.suggestions_strip);
        // The first child of the strip is the first suggestion, which for "hel" is "hello".
        final TextView first = (TextView) strip.getChildAt(0);
        assertEquals("hello", first.getText().toString());
        // Picking the suggestion replaces "hel" and adds a space, so the next 'x' lands after
        // "hello ".
        first.performClick();
        host.type("x");
        assertEquals("hello x", host.text());
    }

    @Test
    public void typedWordsBringTheirEmojiAndATapTypesIt() {
        KeyboardHost.setPreference(R.string.pref_key_predictions, true);
        KeyboardHost.setPreference(R.string.pref_key_emoji_prediction, true);
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        final View strip = host.inputView.getEmojiSuggestionStripView();
        final ViewGroup emoji = strip.findViewById(R.id.suggestions_strip);
        host.type("dog");
        // After "dog" the first emoji child is expected to be one fixed emoji. After a space and
        // "love", tapping the first child appends that word's emoji and a space after "dog ".
        assertEquals("\uD83D\uDC36", ((TextView) emoji.getChildAt(0)).getText().toString());
        host.type(" love");
        emoji.getChildAt(0).performClick();
        assertEquals("dog \uD83D\uDE0D ", host.text());
        // Picking an emoji hides the strip, and a following word with no emoji keeps it hidden.
        assertEquals(View.GONE, strip.getVisibility());
        host.type("the");
        assertEquals(View.GONE, strip.getVisibility());

        KeyboardHost.setPreference(R.string.pref_key_emoji_prediction, false);
        // With emoji prediction off, even a word that could have an emoji leaves the strip hidden.
        host.type(" cat");
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void autoCorrectPutsTheClosestListWordWhenOn() {
        KeyboardHost.setPreference(R.string.pref_key_predictions, true);
        KeyboardHost.setPreference(R.string.pref_key_auto_correct, true);
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // "teh" puts "the" first. With auto-correct on, the space commits the correction, and
        // "helo" becomes "hello" in the same way.
        host.type("teh");
        final ViewGroup strip = host.inputView.findViewById(R.id.suggestions_strip);
        assertEquals("the", ((TextView) strip.getChildAt(0)).getText().toString());
        host.type(" helo ");
        assertEquals("the hello ", host.text());
        KeyboardHost.setPreference(R.string.pref_key_auto_correct, false);
        // Turned off mid-text, so the same typos stay exactly as typed.
        host.type("teh helo ");
        assertEquals("the hello teh helo ", host.text());
    }

    @Test
    public void autoCorrectLeavesPasswordsAndAddressesAlone() {
        KeyboardHost.setPreference(R.string.pref_key_predictions, true);
        KeyboardHost.setPreference(R.string.pref_key_auto_correct, true);
        // Each variation gets its own host. NO_SUGGESTIONS is a flag rather than a variation, but
        // it is combined with the text class in the same way.
        for (final int variation : new int[]{InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS}) {
            final KeyboardHost host = new KeyboardHost(TEXT | variation, EditorInfo.IME_ACTION_NONE);
            host.type("helo");
            // No list word starts with "helo": "hello" would be the correction.
            final ViewGroup strip = host.inputView.findViewById(R.id.suggestions_strip);
            for (int i = 0; i < strip.getChildCount(); i++) {
                assertFalse(strip.getChildAt(i) instanceof TextView
                        && ((TextView) strip.getChildAt(i)).getText().toString().equals("hello"));
            }
            // A period would commit an auto-correction if there were one, so the text must stay
            // "helo.".
            host.type(".");
            assertEquals("helo.", host.text());
        }
    }

    @Test
    public void swipesTypeTheWordsTheirPathsSpell() {
        KeyboardHost.setPreference(R.string.pref_key_swipe, true);
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // Two swipes give "hello world ", including the spaces the keyboard adds.
        host.swipe("hello");
        host.swipe("world");
        assertEquals("hello world ", host.text());
        final InputPointers oneKey = new InputPointers(1);
        // An empty batch, and then a two-point batch inside the 'h' key, must both leave the text
        // unchanged.
        host.service.onEndBatchInput(oneKey);
        final Key h = host.findKey('h');
        oneKey.addPointer(h.getX() + 1, h.getY() + 1, 0, 0);
        oneKey.addPointer(h.getX() + 2, h.getY() + 2, 0, 10);
        host.service.onEndBatchInput(oneKey);
        assertEquals("hello world ", host.text());

        // the swiped words are counted on after a restart
        assertEquals(2, RedrawPreferences.getInstance().getWordsSwipedFromPrefs());
        // The restart rebuilds the singletons, so the count of 2 must come from stored
        // preferences. One more swipe after it makes 3.
        CoreTestSupport.restartApp();
        new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE).swipe("hello");
        assertEquals(3, RedrawPreferences.getInstance().getWordsSwipedFromPrefs());
    }

    @Test
    public void theDailyUsageReportTellsWhetherSwipeIsOn() {
        KeyboardHost.setPreference(R.string.pref_key_swipe, true);
        KeyboardHost.setPreference(R.string.pref_key_sound_enabled, false);
        // Swipe on, sound off and data libraries marked as initialised, all before the keyboard
        // starts and the receiver runs.
        RedrawPreferences.getInstance().setDataLibsInit(true);
        new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        new Analytics.DailyAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        String report = null;
        // The report is read back from the analytics log tag. If several lines match, the last one
        // is kept.
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("event " + Analytics.Events.KEYBOARD_USED_TODAY + " ")) {
                report = item.msg;
            }
        }
        assertNotNull(report);
        assertTrue(report, report.contains(Analytics.Params.SWIPE_ENABLED + "=true"));
    }

    @Test
    public void keySoundAndVibrationFollowTheSettings() {
        final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator reports hardware, so a vibration can be observed.
        shadowOf(vibrator).setHasVibrator(true);
        KeyboardHost.setPreference(R.string.pref_key_sound_enabled, false);
        KeyboardHost.setPreference(R.string.pref_key_vibration_enabled, false);
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // Cleared after the host is built, so only effects from the typing below are counted.
        RecordingAudioManager.sEffects.clear();
        host.type("a");
        assertTrue(RecordingAudioManager.sEffects.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        KeyboardHost.setPreference(R.string.pref_key_sound_enabled, true);
        KeyboardHost.setPreference(R.string.pref_key_vibration_enabled, true);
        host.type("a");
        host.tap(Constants.CODE_DELETE);
        // One effect per key: the standard key-press effect for 'a' and the delete effect for
        // delete.
        assertEquals(2, RecordingAudioManager.sEffects.size());
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, (int) RecordingAudioManager.sEffects.get(0));
        assertEquals(AudioManager.FX_KEYPRESS_DELETE, (int) RecordingAudioManager.sEffects.get(1));
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration lasts the stored vibration duration.
        assertEquals(com.dramerio.redrawkeyboard.RedrawPreferences.getInstance()
                .getVibrationDuration(), shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theChosenSoundPlaysAtTheVolumeSetting() throws Exception {
        final File click = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sound/click.wav");
        click.getParentFile().mkdirs();
        // Copied from the repository's stubs into the app's files, and selected there with the
        // test's sound id.
        Files.copy(new File("stubs/store/files/sounds/click.wav").toPath(), click.toPath());
        assertTrue(SoundManager.getInstance().selectSound(click, 4201));
        KeyboardHost.setPreference(R.string.pref_key_sound_enabled, true);
        RecordingAudioManager.sEffects.clear();
        new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE).type("a");
        assertEquals(RedrawPreferences.getInstance().getSoundPercent(),
                KeptSoundPool.sLast.getPathPlaybacks(click.getPath()).get(0).leftVolume, 0f);
        assertTrue(RecordingAudioManager.sEffects.isEmpty());
    }

    @Test
    public void theInputViewShowsTheKeyboardAndTheStrip() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        assertNotNull(host.inputView.getKeyboardView().getKeyboard());
        assertTrue(host.inputView.getKeyboardView().getHeight() > 0);
        assertEquals(View.VISIBLE, host.inputView.getSuggestionStripView().getVisibility());
        // The menu stays hidden until it is opened.
        assertEquals(View.GONE, host.inputView.getMenuView().getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup's items are as wide as their names
    public void holdingSpacePicksAnotherChosenLanguage() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        final Key space = host.findKey(Constants.CODE_SPACE);
        // Down, two seconds, then up on space makes a hold. With one language it shows no popup
        // and still types a space.
        host.touch(MotionEvent.ACTION_DOWN, space, 0, 0);
        slowDown();
        host.touch(MotionEvent.ACTION_UP, space, 0, 0);
        // One language: no popup, the space is typed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(" ", host.text());

        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        // Two more languages are added, and input is restarted so the keyboard offers all three.
        preferences.addSelectedLanguage(new Language("French", "FR", "fr_FR", true, true));
        preferences.addSelectedLanguage(new Language("German", "DE", "de_DE", true, true));
        host.startInput(host.editor);
        // A hold lifted without sliding keeps the language; sliding on picks the next one, up to
        // "More", which opens the app's languages screen.
        assertEquals("English (QWERTY)", holdSpaceAndSlide(host, false));
        assertEquals("French", holdSpaceAndSlide(host, true));
        assertEquals("French", holdSpaceAndSlide(host, false));
        assertEquals("German", holdSpaceAndSlide(host, true));
        assertEquals("German", holdSpaceAndSlide(host, false));
        // Slides to French and German started no screen. Sliding past German reaches "More", which
        // starts the languages screen and keeps German selected.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("German", holdSpaceAndSlide(host, true));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getBooleanExtra("show_languages", false));
        // Holds that show the popup type nothing, so the text is still the single space from the
        // first hold.
        assertEquals(" ", host.text());
    }

    /** Holds space, slides on to the next item or not, and lifts: the keyboard's language after. */
    private static String holdSpaceAndSlide(final KeyboardHost host, final boolean toNext) {
        final Key space = host.findKey(Constants.CODE_SPACE);
        host.touch(MotionEvent.ACTION_DOWN, space, 0, 0);
        slowDown();
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        final ViewGroup items = popup.getContentView().findViewById(R.id.languages_container);
        final LanguageManager manager = LanguageManager.getInstance();
        // The current language's index in the chosen list, which the test takes as its item's
        // position in the popup.
        final int selected = manager.getSelectedLanguages().indexOf(manager.getSelectedLanguage());
        // The popup opens with the selected language highlighted: larger than the others.
        assertTrue(((TextView) items.getChildAt(selected)).getTextSize()
                > ((TextView) items.getChildAt(selected == 0 ? 1 : 0)).getTextSize());
        // Sliding left by half the selected item's width scrolls (twice as far) to the next one.
        final float dx = toNext ? -items.getChildAt(selected).getWidth() / 2f : 0;
        // A move at the key's centre first, then the slide, then the lift at the slid point.
        host.touch(MotionEvent.ACTION_MOVE, space, 0, 0);
        host.touch(MotionEvent.ACTION_MOVE, space, dx, 0);
        host.touch(MotionEvent.ACTION_UP, space, dx, 0);
        return manager.getSelectedLanguage().getName();
    }

    @Test
    public void holdingAtInAnEmailFieldTypesThePickedExtension() {
        final KeyboardHost host = new KeyboardHost(
                TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NONE);
        host.type("bob");
        final Key at = host.findKey('@');
        // Holding '@' in an email field opens a popup above the key. Moving two key heights up
        // picks an item, and lifting types it after "bob".
        host.touch(MotionEvent.ACTION_DOWN, at, 0, 0);
        slowDown();
        // The popup's second item up from the key is @hotmail.com.
        host.touch(MotionEvent.ACTION_MOVE, at, 0, -2 * at.getHeight());
        host.touch(MotionEvent.ACTION_UP, at, 0, -2 * at.getHeight());
        assertEquals("bob@hotmail.com", host.text());
    }

    @Test
    public void oneHandedLeftStaysAtTheNextInputStart() {
        // One-handed is set to 1 before input starts. Tapping the right arrow is expected to set
        // it to 0 and show the left layout.
        RedrawPreferences.getInstance().setOneHandedPref(1);
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.inputView.findViewById(R.id.arrow_right).performClick();
        // Input is restarted to check that the new side is kept, not reset, by the next start.
        host.startInput(host.editor);
        assertEquals(0, RedrawPreferences.getInstance().getOneHandedPref());
        assertEquals(View.VISIBLE,
                host.inputView.findViewById(R.id.expanded_left_layout).getVisibility());
        assertEquals(View.GONE,
                host.inputView.findViewById(R.id.expanded_right_layout).getVisibility());
    }

    @Test
    public void theShownKeyboardsHeightFollowsTheSizeSetting() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // Sizes 0 and 1 are the two ends of the setting. Idle lets the keyboard react, layout
        // measures again, and the larger size must give a taller keyboard that equals the stored
        // height.
        RedrawPreferences.getInstance().setKeyboardSize(0f);
        KeyboardHost.idle();
        host.layout();
        final int small = host.inputView.getKeyboardView().getHeight();
        RedrawPreferences.getInstance().setKeyboardSize(1f);
        KeyboardHost.idle();
        host.layout();
        assertEquals(RedrawPreferences.getInstance().getKeyboardHeight(),
                host.inputView.getKeyboardView().getHeight());
        assertTrue(host.inputView.getKeyboardView().getHeight() > small);
    }

    @Test
    public void aLanguageChosenInTheAppReachesTheOpenKeyboard() {
        final KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        final Language french = new Language("French", "FR", "fr_FR", false, true);
        RedrawPreferences.getInstance().setListOfLanguages(new ArrayList<>(List.of(french)));
        LanguageManager.getInstance().processLanguagesList(null); // the stored list, offline
        // Selected while the keyboard is open. Idle lets the change reach it before space is held.
        LanguageManager.getInstance().setLanguageSelected(french, true);
        KeyboardHost.idle();
        host.touch(MotionEvent.ACTION_DOWN, host.findKey(Constants.CODE_SPACE), 0, 0);
        slowDown();
        final ViewGroup items = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.languages_container);
        // Item 1 of the space popup is expected to be French, the language selected in the app.
        assertEquals("French", ((Language) items.getChildAt(1).getTag()).getName());
    }
}
