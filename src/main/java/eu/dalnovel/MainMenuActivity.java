/*
 * Builds the main menu screen in code. onCreate fills an AnimatedButtonGroup with a logo, a
 * sign-in button, a money view, four mode progress views and a version label, each added under its
 * own flag value. It then shows MainMenuFragment in R.id.menu before the base onCreate runs.
 * setMenuPage changes group visibility for a given page value.
 */
package eu.dalnovel;

import android.os.Bundle;
import android.text.method.TransformationMethod;
import android.widget.Button;

import unnamed.BaseActivity;
import unnamed.GameApplication;
import unnamed.MoneyView;
import unnamed.SocialClickListener;
import unnamed.StyledLayout;

public class MainMenuActivity extends BaseActivity {
	AnimatedButtonGroup menuLayout;

	public MainMenuActivity()
	{
		this.menuLayout = null;
		this.pendingFlags = 254;
        this.mode = R.raw.music_menu;
	}
	
	public final void setMenuPage(final int page)
	{
		// The group is looked up by R.id.menu on each call, and page is passed unchanged to
		// setGroupVisible with false.
		AnimatedButtonGroup group = (AnimatedButtonGroup)this.findViewById(R.id.menu);
		group.setGroupVisible(page, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.menuLayout = new AnimatedButtonGroup(this);
		this.setContentView(this.menuLayout);
		this.menuLayout.setBackground(R.raw.menu_background);

		OrientedBitmapView logo = new OrientedBitmapView(this);
		logo.setPosition(R.raw.logo_landscape, R.raw.logo_portrait, 0.15f, 0.8f);
		// Each entry's first addEntry argument is a different power of two: 1, 2, 4, 8, 16, 32, 64
		// and 128 across the eight entries.
		this.menuLayout.addEntry(1, 64, logo);

		Button battleButton = new Button(this);
		// A null transformation method shows the button text as written, without the default
		// all-caps.
		battleButton.setTransformationMethod((TransformationMethod)null);
		battleButton.setId(R.id.google_sign);
		battleButton.setText(R.string.google_sign);
		battleButton.setOnClickListener(new SocialClickListener());
		this.menuLayout.addEntry(2, 18, battleButton);

		MoneyView moneyView = new MoneyView(this, "view_money", "text_money", MoneyView.FLAG_BOTTOM_ICON);
		this.menuLayout.addStyledEntry(4, 17, 10, "left", "right", moneyView);

		StyledLayout modeView1 = new StyledLayout(this, "view_progress");
		modeView1.setId(R.id.view_challenge);
		modeView1.refreshLeftSlot(R.raw.progress_challenge, 2);
		this.menuLayout.addEntry(16, 18, modeView1);

		StyledLayout modeView2 = new StyledLayout(this, "view_progress");
		modeView2.setId(R.id.view_multiplayer);
		modeView2.refreshLeftSlot(R.raw.progress_multiplayer, 2);
		this.menuLayout.addEntry(64, 18, modeView2);

		StyledLayout modeView3 = new StyledLayout(this, "view_progress");
		modeView3.setId(R.id.view_classic);
		modeView3.refreshLeftSlot(R.raw.progress_classic, 2);
		this.menuLayout.addEntry(128, 18, modeView3);

		StyledLayout modeView4 = new StyledLayout(this, "view_progress");
		modeView4.setId(R.id.view_quick);
		modeView4.refreshLeftSlot(R.raw.progress_quick, 2);
		// The quick-mode view takes flag 32, between the challenge (16) and multiplayer (64)
		// flags, even though it is added last.
		this.menuLayout.addEntry(32, 18, modeView4);

		StyledLayout versionView = new StyledLayout(this, "view_version");
		versionView.setId(R.id.view_version);
		// versionCode is shown in hundredths: a versionCode of 123 becomes 1.23 and the text
		// v1.23.
		versionView.refreshTopSlot(0, String.format("v%.02f", GameApplication.instance.versionCode * 0.01f));
		this.menuLayout.addStyledEntry(8, 20, 34, null, null, versionView);

		MainMenuFragment menuFragment = new MainMenuFragment();
		// The fragment is placed before super.onCreate runs.
		menuFragment.showIn(this, R.id.menu, true, false);

		super.onCreate(savedInstanceState);
		// The pre-draw listener is attached only on a fresh start, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null)
			this.menuLayout.getViewTreeObserver().addOnPreDrawListener(new MenuPreDrawListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
