/*
 * Lets the user search Giphy from inside the keyboard and insert a chosen GIF's URL into the app
 * being typed in. setInputView wires the GIF button in the emoji palette, the search field, the
 * search and back buttons in the suggestion strip, and the results view. On API levels below
 * Lollipop it only hides the Giphy button. Pressing the GIF button opens the search layout and
 * sends the service's typing into the search field through an alternative input connection, which
 * is set up again on every keyboard state change while the layout is visible. A search or
 * suggestion tap cancels any earlier request and enqueues a new one; the callback fills the
 * results view or shows a toast, and tapping a result commits its URL through the original input
 * connection.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Toast;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.github.efung.searchgiphy.model.GiphyResponse;
import com.github.efung.searchgiphy.model.Rating;
import com.github.efung.searchgiphy.service.ApiKeyQueryParamInterceptor;
import com.github.efung.searchgiphy.service.GiphyService;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The Giphy Search component encapsulates the
 * Search Gif fields, the search button, and
 * related event completion action.
 */
public class GiphySearchComponent extends RedrawKeyboardComponent {

    /**
     * Fills the EditorInfo that onEnterGiphyMode later hands to the search field and to the
     * service, so keys typed into the search layout act on a plain text field with a search action
     * and no suggestions.
     */
    public GiphySearchComponent(RedrawInputMethodService service) {
        super(service);

        // Set up our EditorInfo object for the search field
        mSearchFieldEditorInfo.inputType =
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        mSearchFieldEditorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
        mSearchFieldEditorInfo.packageName = "com.redraw.keyboard.theme.keyboard2018newversion";
    }

    @Override
    public void setInputView(RedrawInputView view) {
        // isEnabled is the same API-level check createService uses, so on older devices no
        // listeners are attached and the Giphy entry point is hidden instead.
        if (isEnabled()) {
            view.getEmojiView().setGifClickListener(mStartClickListener);

            // The search widgets are looked up in the suggestion strip, not in the given view;
            // mSearchField stays null if the strip has no such field, and StartClickListener and
            // onEnterGiphyMode then do nothing.
            mSearchField = getService().getKeyboardSwitcher()
                    .getSuggestionStripView().findViewById(R.id.gif_search_field);
            View back = getService().getKeyboardSwitcher()
                    .getSuggestionStripView().findViewById(R.id.gif_back_button);
            View searchButton = getService().getKeyboardSwitcher()
                    .getSuggestionStripView().findViewById(R.id.gif_search_button);

            if(searchButton != null){
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field's text is read at click time; startSearch ignores an empty
                        // query.
                        startSearch(mSearchField.getText().toString());
                    }
                });
            }

            if(back != null){
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undoes onEnterGiphyMode: clearing the alternative connection sends
                        // typing back to the host editor before the strip layout is hidden and the
                        // letters keyboard restored.
                        getService().setAlternativeInputConnection(null, null);
                        getService().getKeyboardSwitcher().getSuggestionStripView().hideGiphySearchLayout();
                        getService().getKeyboardSwitcher().setAlphabetKeyboard();
                    }
                });
            }
            view.setGiphyItemClickListener(mItemClickListener);
            // The results view starts with the fixed suggestion list; tapping one runs it as a
            // query through GiphyItemClickListener.
            view.updateGiphySuggestions(PREDEFINED_SUGGESTIONS);
        } else {
            view.getEmojiView().getGiphyButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // Added for each visible input session and removed in onFinishInputView, so keyboard state
        // changes re-attach the search field only while the view is shown.
        getService().getKeyboardSwitcher().addListener(mKeyboardStateListener);
        // Resets the strip to show the search button, in case an earlier session ended with a
        // request still in flight.
        setProgressWheelVisible(false);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        getService().getKeyboardSwitcher().removeListener(mKeyboardStateListener);
        // Drops the redirect to the search field so the next session types into the host editor.
        getService().setAlternativeInputConnection(null, null);
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        super.onCodeInput(primaryCode, x, y, isKeyRepeat);
    }

    @Override
    public void onSwipeInput(String swipedKeys) {
        super.onSwipeInput(swipedKeys);
    }


    // ==================
    // Event Listeners
    // ==================

    /**
     * A MVP implementation of a Listener that
     * handles user requests to start the
     * search process from the initial
     * EmojiView.
     */
    private class StartClickListener implements EmojiPalettesView.GifClickListener {
        @Override
        public void onGifClick() {
            if (mSearchField != null) {
                // Network is checked up front, so the search layout is not opened when a query
                // could not reach the server; the toast explains instead.
                if (ContextUtils.isNetworkAvailable(getContext())) {
                    // onEnterGiphyMode returns at once unless the strip reports the search layout
                    // visible, so the switcher is asked to show it first.
                    getService().getKeyboardSwitcher().onShowGiphySearchKeyboard();
                    onEnterGiphyMode();
                } else {
                    showToast(R.string.giphy_no_internet_error, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Listens for keyboard state changes that
     * it is interested in and progresses the
     * Giphy mode accordingly.
     */
    private class KeyboardStateListener implements RedrawKeyboardSwitcher.Listener {
        @Override
        public void onKeyboardStateChanged() {
            // Each state change while the search layout is visible clears the field and builds a
            // fresh input connection; while the layout is hidden the call returns without effect.
            onEnterGiphyMode();
        }
    }

    /**
     * Listens for the completion event of a Giphy
     * IME selection. This includes both selection
     * of a suggestion as well as selection of a
     * GIF item.
     */
    private class GiphyItemClickListener implements RedrawInputView.GiphyListener {

        @Override
        public void onGifClick(String url) {
            // Uses the original connection, not the alternative one that points at the search
            // field, so the URL lands in the host app's editor; a newCursorPosition of 1 places
            // the cursor after it.
            getService().getOriginalInputConnection().commitText(url, 1);
        }

        @Override
        public void onSuggestionClick(String suggestion) {
            startSearch(suggestion);
        }
    }

    /**
     * Callback class for results returned from
     * the Giphy Service search request.
     */
    private class GiphyServiceResultCallback implements Callback<GiphyResponse> {
        @Override
        public void onResponse(Call<GiphyResponse> call, Response<GiphyResponse> response) {
            // The wheel is hidden on every response, successful or not, so the search button comes
            // back.
            setProgressWheelVisible(false);
            if (response.isSuccessful()) {
                // An empty data list means the query matched nothing; results are skipped when the
                // switcher has no input view.
                if (response.body().data.isEmpty()) {
                    showToast(R.string.giphy_no_results, Toast.LENGTH_LONG);
                } else if (getService().getKeyboardSwitcher().getInputView() != null) {
                    getService().getKeyboardSwitcher().getInputView().getGiphyResultsRootView().setVisibility(View.VISIBLE);
                    getService().getKeyboardSwitcher().getInputView().updateGiphyItems(response.body().data);
                }
            } else {
                // Reached for HTTP status codes outside 200–299.
                showErrorToast();
            }
        }

        @Override
        public void onFailure(Call<GiphyResponse> call, Throwable t) {
            // A search replaced by a newer one leaves the wheel and the results to that one.
            if (call.isCanceled()) {
                return;
            }
            setProgressWheelVisible(false);
            showErrorToast();
        }

        private void showErrorToast() {
            // Starts from the generic download error; if the device is offline when the failure is
            // handled, the no-internet message is shown instead.
            int errorMessage = R.string.giphy_download_error;
            if (!ContextUtils.isNetworkAvailable(getContext())) {
                errorMessage = R.string.giphy_no_internet_error;
            }
            showToast(errorMessage, Toast.LENGTH_LONG);
        }
    }


    // ==================
    // Private helpers
    // ==================

    private void startSearch(String query) {
        // A null or empty query does nothing and leaves any earlier request running.
        if (!TextUtils.isEmpty(query)) {
            if (mGiphyServiceCall != null) {
                // The cancelled call's onFailure returns early, so only the newest query updates
                // the wheel and the results.
                mGiphyServiceCall.cancel();
            }
            if (mGiphyService == null) {
                // Made on first use: the server address is a resource, and the service has no
                // resources while its components are constructed.
                mGiphyService = createService();
            }
            // Only a G rating is requested; the other three parameters are passed as null.
            mGiphyServiceCall = mGiphyService.searchGifs(query, null, null, Rating.RATING_G, null);
            mGiphyServiceCall.enqueue(new GiphyServiceResultCallback());
            // enqueue returns at once, and the callback later hides the wheel again.
            setProgressWheelVisible(true);
        }
    }

    /**
     * Shows a progress wheel in place of the search
     * button to indicate the the user made a request and results
     * are on the way.
     *
     * @param visible True to make the progress wheel visible
     *                on screen, false to make it go away.
     */
    private void setProgressWheelVisible(boolean visible) {
        // The wheel and the search button share one spot in the strip and are always toggled
        // opposite to each other.
        getService().getKeyboardSwitcher().getSuggestionStripView().findViewById(R.id.gif_progress_wheel).setVisibility(visible ? View.VISIBLE : View.GONE);
        getService().getKeyboardSwitcher().getSuggestionStripView().findViewById(R.id.gif_search_button).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void onEnterGiphyMode() {
        // Both guards make this a no-op outside the visible search layout or when the strip has no
        // search field.
        if (!getService().getKeyboardSwitcher().getSuggestionStripView().isGiphySearchVisible()) {
            return;
        } else if (mSearchField == null) {
            return;
        }

        // Reset the search field
        mSearchField.requestFocus();
        // Focus plus an empty text makes every entry into Giphy mode start from a blank query.
        mSearchField.setText("");

        // Tell the service to use the input connection of the Search EditText
        InputConnection connection = mSearchField.onCreateInputConnection(mSearchFieldEditorInfo);
        connection.beginBatchEdit();
        getService().setAlternativeInputConnection(connection, mSearchFieldEditorInfo);
    }

    /**
     * @return An instance of {@link GiphyService} that
     * allows running search requests against the Giphy
     * Service infrastructure, or null if not enabled.
     */
    private GiphyService createService() {
        // Returns null below Lollipop, matching setInputView, which never wires the search buttons
        // there.
        if (!isEnabled()) {
            return null;
        }

        // Every request passes through an interceptor that adds API_KEY as a query parameter;
        // Moshi turns the JSON replies into GiphyResponse objects.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ApiKeyQueryParamInterceptor(API_KEY))
                .build();
        return new Retrofit.Builder()
                .baseUrl(getContext().getString(R.string.giphy_base_url))
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client)
                .build()
                .create(GiphyService.class);
    }


    private void showToast(int msgId, int toastLength) {
        // Cancel a toast that is still being shown before posting the new one
        if (mToast != null && mToast.getView() != null && mToast.getView().isShown()) {
            mToast.cancel();
        }
        // Kept so the next call can cancel this toast while it is still showing.
        mToast = Toast.makeText(getContext(), msgId, toastLength);
        mToast.show();
    }

    private boolean isEnabled() {
        // Lollipop is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // Fields
    private static final String API_KEY = "YOUR_GIPHY_API_KEY";
    /**
     * Fixed queries offered in the results view before any search; tapping one sends its text to
     * startSearch exactly as written.
     */
    private static final String[] PREDEFINED_SUGGESTIONS = {
            "Trending", "Lol", "Thanks", "Omg", "Sad", "Thumbs Up",
            "Angry", "Sorry", "Wave", "Love", "Hug", "High Five", "Eye Roll",
            "Thumbs Down", "Good Night", "Memes"
    };


    private final StartClickListener mStartClickListener = new StartClickListener();
    private final KeyboardStateListener mKeyboardStateListener = new KeyboardStateListener();
    private final GiphyItemClickListener mItemClickListener = new GiphyItemClickListener();
    /**
     * Built on the first search and reused for all later ones.
     */
    private GiphyService mGiphyService;

    // A fake editor info for the search field
    private final EditorInfo mSearchFieldEditorInfo = new EditorInfo();

    private EditText mSearchField;
    private Toast mToast;

    /**
     * The most recently enqueued search, kept so the next search can cancel it.
     */
    private Call<GiphyResponse> mGiphyServiceCall;
}
