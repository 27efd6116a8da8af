/*
 * Shows keyboard languages in a RecyclerView split into two sections, each under a header row:
 * selected languages under an active header, then the others under an available header. Both the
 * constructor and update sort the list, and the header logic depends on that order putting
 * selected languages first. getItemViewType, getItemCount and
 * getLanguagePositionFromRecyclerPosition convert between recycler rows and list indexes by
 * counting the headers present. Tapping a row or its checkbox toggles the selection through
 * LanguageManager, keeping between one and three languages selected, then resorts the list and
 * moves the row.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ELEMENT = 1;

    private List<Language> mLanguages;

    private Activity mActivity;

    /**
     * Last error toast shown, kept so that repeated taps don't stack new toasts.
     */
    private Toast mToast;

    public LanguagesAdapter(Activity activity, List<Language> languages) {
        mActivity = activity;
        mLanguages = languages;
        // Sorts the caller's list in place, whereas update sorts a copy.
        Collections.sort(mLanguages);
    }

    private void showLangSelectedErrorToast(Context context, int resId) {
        // A new toast is made only when none exists yet or the last one is no longer on screen.
        if (mToast == null || mToast.getView() == null || !mToast.getView().isShown()) {
            mToast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With languages [A*, B*, C, D], where * marks selected, the rows are: 0 header, 1 A, 2 B,
        // 3 header, 4 C, 5 D.
        if (position == 0 || position == getSecondHeaderPosition()) {
            return TYPE_HEADER;
        } else {
            return TYPE_ELEMENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_language_header, parent, false);
            return new LanguageViewHolderHeader(header);
        } else {
            View element = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_language, parent, false);
            return new LanguageViewHolder(element);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LanguageViewHolderHeader) {
            // Row 0 shows the available header only when no language is selected, since it is then
            // the only header.
            boolean onlyAvailable = getInstalledHeader() == null && getAvailableHeader() != null;
            String header = getInstalledHeader();
            if ((position == 0 && onlyAvailable) || position == getSecondHeaderPosition()) {
                header = getAvailableHeader();
            }

            ((LanguageViewHolderHeader) holder).title.setText(header);

        } else if (holder instanceof LanguageViewHolder) {
            final LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
            // From here on, position is an index into mLanguages, not a recycler row.
            position = getLanguagePositionFromRecyclerPosition(position);
            final Language language = mLanguages.get(position);
            languageHolder.textName.setText(language.getName());

            if (language.isSelected()) {
                languageHolder.textName.setTypeface(null, Typeface.BOLD);
            } else {
                languageHolder.textName.setTypeface(null, Typeface.NORMAL);
            }

            if (language.isDicAvailable()) {
                languageHolder.dicAvailable.setText(mActivity.getResources().getString(R.string
                        .language_dictionary_available));
            } else {
                languageHolder.dicAvailable.setText(mActivity.getResources().getString(R.string
                        .language_dictionary_unavailable));
            }

            languageHolder.checked.setChecked(language.isSelected());

            languageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // callOnClick exists only from API 15, so on older devices tapping the row
                    // does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        // Flipping the box first lets the checkbox listener read the new state as
                        // if the box itself had been tapped.
                        languageHolder.checked.setChecked(!languageHolder.checked.isChecked());
                        languageHolder.checked.callOnClick();
                    }
                }
            });

            languageHolder.checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An unchecked box means the user is deselecting; at least one language must
                    // stay selected, so the last one is checked again.
                    if (!languageHolder.checked.isChecked()) {
                        if (LanguageManager.getInstance().getSelectedLanguages().size() == 1) {
                            languageHolder.checked.setChecked(true);
                            showLangSelectedErrorToast(mActivity, R.string.toast_language_selected_none);
                        } else {
                            language.toggleSelected();
                            LanguageManager.getInstance().setLanguageSelected(language, language.isSelected());
                            Collections.sort(getLanguages());
                            // Once deselected, the language sits after both headers, so 2 is
                            // added: with [A*, B, C] and B at index 1, its row is 3.
                            int newPos = getLanguages().indexOf(language) + 2;
                            notifyItemRemoved(languageHolder.getAdapterPosition());
                            notifyItemInserted(newPos);
                        }
                    } else {
                        // A fourth selection is refused; three selected languages is the limit
                        // checked here.
                        if (LanguageManager.getInstance().getSelectedLanguages().size() == 3) {
                            showLangSelectedErrorToast(mActivity, R.string.toast_language_selected_too_many);
                            languageHolder.checked.setChecked(false);
                        } else {
                            language.toggleSelected();
                            LanguageManager.getInstance().setLanguageSelected(language, language.isSelected());
                            Collections.sort(getLanguages());
                            // A newly selected language follows only the first header, so 1 is
                            // added to its index.
                            int newPos = getLanguages().indexOf(language) + 1;
                            // Removing the row at its old position and inserting it at the new one
                            // updates only those rows instead of rebinding the whole list.
                            notifyItemRemoved(languageHolder.getAdapterPosition());
                            notifyItemInserted(newPos);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the adapter's own list, not a copy; the click handlers sort it through this getter.
     */
    public List<Language> getLanguages() {
        return mLanguages;
    }

    @Override
    public int getItemCount() {
        // One row per language plus one per header present; a null list gives 0.
        return mLanguages != null ? mLanguages.size() + (getInstalledHeader() == null ? 0 :
                1) + (getAvailableHeader() == null ? 0 : 1) : 0;
    }

    private String getInstalledHeader() {
        // Relies on the sort: if the first language isn't selected, none is, and the active header
        // is left out.
        if (mLanguages == null || mLanguages.size() == 0) return null;
        else if (!mLanguages.get(0).isSelected()) return null;
        return mActivity.getResources().getString(R.string.language_active);
    }

    private String getAvailableHeader() {
        if (mLanguages == null || mLanguages.size() == 0) return null;
        else if (mLanguages.get(mLanguages.size() - 1).isSelected()) return null;
        return mActivity.getResources().getString(R.string.language_available);
    }

    /**
     * Returns -1 unless both headers exist. Otherwise it finds the last selected index i before an
     * unselected one and returns i + 2, one for the first header and one to step past i: with [A*,
     * B*, C], i is 1 and the header row is 3.
     */
    private int getSecondHeaderPosition() {
        if (getInstalledHeader() == null || getAvailableHeader() == null) {
            return -1;
        }
        for (int i = 0; i < mLanguages.size() - 1; i++) {
            if (mLanguages.get(i).isSelected() && !mLanguages.get(i + 1).isSelected()) {
                return i + 1 + 1;
            }
        }
        return -1;
    }

    /**
     * Subtracts one for each header at or before pos: with [A*, B*, C, D], row 4 gives 4 - 1 - 1 =
     * 2, which is C, while row 1 loses only one and gives 0, which is A. With a single header, the
     * second check either doesn't apply or compares against -1, so exactly one is subtracted.
     * Negative results, as for header row 0, are clamped to 0.
     */
    private int getLanguagePositionFromRecyclerPosition(int pos) {
        int index = pos;
        if (getAvailableHeader() != null) {
            index--;
        }
        if (getInstalledHeader() != null && pos >= getSecondHeaderPosition()) {
            index--;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Copies the list, so later changes by the caller don't reach the adapter. Null becomes an
     * empty list. The copy is sorted like the constructor's list, selected languages first.
     */
    public void update(List<Language> languages) {
        if (languages == null) {
            mLanguages = new ArrayList<>();
        } else {
            mLanguages = new ArrayList<>(languages);
        }
        Collections.sort(mLanguages);
        notifyDataSetChanged();
    }
}
