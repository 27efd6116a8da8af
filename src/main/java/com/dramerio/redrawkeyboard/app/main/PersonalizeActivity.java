/*
 * Shows an online list of either keyboard fonts or keyboard sounds, chosen by a boolean intent
 * extra, and closes as soon as the user picks one. It listens to the font and sound managers from
 * onCreate until onDestroy. A typeface or sound change sets an OK result carrying the chosen file
 * name and finishes, so the caller gets the selection back through its activity result.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeImplementation;
import com.dramerio.redrawkeyboard.app.main.store.personalize.online.PersonalizeContentFragmentOnline;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;

public class PersonalizeActivity extends BaseActivity implements
	FontManager.Listener,
	SoundManager.Listener {

	private Toolbar mToolbar;
	private StoreItemActions mActions;
	private PersonalizeContentFragmentOnline mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalize);

		mToolbar = findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setHomeAsUpIndicator(Compat.getDrawable(this, R.drawable.ic_arrow_back));
		CompatMaterial.setStatusBarColor(getWindow(), Compat.getColor(this, R.color.colorPrimaryDark));

		FontManager.getInstance().addListener(this);
		SoundManager.getInstance().addListener(this);

		// The actions object creates the online fragment; 1 is passed for fonts and 2 for sounds
		// below.
		mActions = new PersonalizeImplementation(this);

		// Both lists are checked in turn; if both extras are set, the sounds step reuses the
		// fragment made for fonts and only changes the title to sounds.
		openFontsList(getIntent());
		openSoundsList(getIntent());
	}

	private void openFontsList(Intent intent) {
		if (intent.getBooleanExtra("extra_go_to_fonts", false)) {
			getSupportActionBar().setTitle(R.string.personalize_chip_fonts);

			if (null == mFragment) {
				mFragment = (PersonalizeContentFragmentOnline) mActions.createAndPlaceOnlineFragment(1);
			}
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_placeholder, mFragment)
				.commit();

			// Removing the extra makes another call with this same intent a no-op.
			intent.removeExtra("extra_go_to_fonts");
		}
	}

	private void openSoundsList(Intent intent) {
		if (intent.getBooleanExtra("extra_go_to_sounds", false)) {
			getSupportActionBar().setTitle(R.string.personalize_chip_sounds);

			if (null == mFragment) {
				mFragment = (PersonalizeContentFragmentOnline) mActions.createAndPlaceOnlineFragment(2);
			}
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_placeholder, mFragment)
				.commit();

			intent.removeExtra("extra_go_to_sounds");
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listeners added in onCreate, so the managers do not call back into a
		// destroyed activity.
		FontManager.getInstance().removeListener(this);
		SoundManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	protected void hideGiftIcon() {
	}

	@Override
	public void onKeyboardTypefaceChanged(boolean hasTypeFace, int start, int end) {
		Intent intent = new Intent();
		intent.putExtra("extra_selected_font", FontManager.getInstance().getCurrentFontDescription().getFileName());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCurrencyUpdated() {

	}

	@Override
	public void onSoundChanged(SoundDescription newSound, int resourceId) {
		Intent intent = new Intent();
		intent.putExtra("extra_selected_sound", SoundManager.getInstance().getCurrentSound().getFileFromPath());
		setResult(RESULT_OK, intent);
		finish();
	}

}
