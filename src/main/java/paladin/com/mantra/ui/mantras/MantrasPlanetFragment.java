/*
 * Screen listing mantras grouped under nine planets: a horizontal row of planet tabs picks a
 * weekly playlist, and a ListView shows its mantras with a shuffle footer as the last row.
 * bindData wires the tabs, builds the selected planet's mantra list and restores the last chosen
 * tab from AppSettings. Tapping a row either starts that playlist at the row or plays the planet's
 * mantras shuffled. Mantras are always found the same way: a category's one-based mantra id, minus
 * one, indexes playlistManager.getAllTracks(). When AppSettings holds no gold-year SKU id, the
 * lock overlay stays visible and taps only refresh the list.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;

import app.moon.AppUtils;

import app.prefs.AppSettings;

import audio.AudioPlayer;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import ui.Mantra;
import ui.MantraCategory;

public class MantrasPlanetFragment extends BaseFragment implements View.OnClickListener, IMantrasNeedToUpdateFragment
{
	protected AudioPlayer repository;
	protected MantraPlaylistManager playlistManager;

	/**
	 * Categories from AppUtils.loadPlaylists(…, 2), index-aligned with
	 * playlistManager.getWeekPlaylists(); the code reads names and mantra ids from one list and
	 * the adapter's category from the other using the same planet index.
	 */
	private ArrayList planets = new ArrayList<>();
	private ArrayList playlistMantras = new ArrayList<>();
	/**
	 * Created in bindData and then only cleared and refilled, so the adapter and the shuffle call
	 * keep seeing this same list object.
	 */
	private ArrayList selectedPlanetMantras;

	protected View lockContainer;
	protected ListView listView;
	protected HorizontalScrollView planetScroll;

	protected LinearLayout planetLayout0;
	protected LinearLayout planetLayout1;
	protected LinearLayout planetLayout2;
	protected LinearLayout planetLayout3;
	protected LinearLayout planetLayout4;
	protected LinearLayout planetLayout5;
	protected LinearLayout planetLayout6;
	protected LinearLayout planetLayout7;
	protected LinearLayout planetLayout8;

	TextView footerText;
	ImageView shuffleIcon;

	/**
	 * Nine slots that must line up with planetIcons, planetColors and the first nine week
	 * playlists; slot i is planet i everywhere.
	 */
	private LinearLayout[] planetLayouts = new LinearLayout[9];
	private ImageView[] planetImages = new ImageView[9];
	private TextView[] planetTexts = new TextView[9];
	private int[] planetIcons = {
			R.drawable.sun,
			R.drawable.moon,
			R.drawable.mars,
			R.drawable.mercury,
			R.drawable.jupiter,
			R.drawable.venus,
			R.drawable.saturn,
			R.drawable.rahu,
			R.drawable.ketu
	};
	private int[] planetColors = {
			R.color.colorSun,
			R.color.colorMoon,
			R.color.colorMarce,
			R.color.colorMercury,
			R.color.colorJupiter,
			R.color.colorVenera,
			R.color.colorSaturn,
			R.color.colorRaxu,
			R.color.colorKetu
	};
	/**
	 * Starts at 0 so bindData can draw planet 0 before selectPlanet moves to the saved tab.
	 */
	private int selectedPlanet = 0;

	protected MantraAudioAdapter adapter;

	private void onLockClick(View v) {
		lockClick();
	}

	/**
	 * Two passes, both run only when a gold-year SKU id is set. The first may stop early by
	 * showing the download dialog: for the footer when its tag marks it blocked, or for a mantra
	 * with a non-empty product id whose premium content is not loaded. The footer is detected by
	 * position: with 5 mantras the ListView count is 6, so pos 5 is the footer.
	 */
	private void onMantraItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
			// The last row of the list is the shuffle footer
			if (pos + 1 == listView.getCount()) {
				final boolean isFooterBlocked = (Boolean) footerText.getTag();
				if (isFooterBlocked) {
					if (mainActivity.controlMantrasDownloadDialog())
						return;
				}
			} else {
				// Mantra ids are one-based: an id of 3 at row pos selects getAllTracks().get(2).
				final Mantra mantra = (Mantra) playlistManager.getAllTracks().get(Integer.valueOf((Integer) ((MantraCategory) playlistManager.getWeekPlaylists().get(selectedPlanet)).getMantraIds().get(pos)) - 1);
				if (!mantra.getProductId().equals("") && !mainActivity.checkIsPremiumMantraLoaded(mantra) && mainActivity.controlMantrasDownloadDialog()) return;
			}
		}
		if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
			// Whatever was queued is cleared before either the shuffled or the ordered playback
			// starts.
			playlistManager.clearCurrentPlaylist();
			if (pos + 1 == listView.getCount()) {
				final boolean isFooterBlock = (Boolean)footerText.getTag();
				if (isFooterBlock) {
					if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
						mainActivity.controlMantrasDownloadDialog();
					}
				} else {
					// The footer tag holds the flag stored by AppUtils.updateFooter, and only an
					// unblocked footer starts shuffled playback of the planet's mantras.
					playlistManager.playShuffled(selectedPlanetMantras, (MainActivityInterface) this.getActivity(), (MantraCategory) AppUtils.loadPlaylists(this.getActivity(), 2).get(this.selectedPlanet), MantraPlaylistManager.MantraCategory.PLANET);
				}
			} else {
				// Rebuilds the planet's mantras in stored order before the playlist starts at the
				// tapped row.
				this.playlistMantras.clear();

				for(int i = 0; i <((MantraCategory) playlistManager.getWeekPlaylists().get(this.selectedPlanet)).getMantraCount(); ++i) {
					playlistMantras.add((Mantra) playlistManager.getAllTracks().get(Integer.valueOf((Integer) ((MantraCategory) playlistManager.getWeekPlaylists().get(this.selectedPlanet)).getMantraIds().get(i)) - 1));
				}

				mainActivity.playList((MantraCategory) AppUtils.loadPlaylists(this.getActivity(), 2).get(this.selectedPlanet), pos, MantraPlaylistManager.MantraCategory.PLANET);
			}
		}

		// Runs on every tap, including when no SKU id is set and nothing was played.
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Jumps without animation: saved indexes 0 to 3 scroll to the left end and 4 or more to the
	 * right end, so planet 5 shows the right edge of the row.
	 */
	private void scrollToSelectedPlanet() {
		planetScroll.setSmoothScrollingEnabled(false);
		if (AppSettings.getPendingIndex() < 4) {
			planetScroll.fullScroll(View.FOCUS_LEFT);
		} else {
			planetScroll.fullScroll(View.FOCUS_RIGHT);
		}

		planetScroll.setSmoothScrollingEnabled(true);
	}

	public MantrasPlanetFragment() {
	}

	public static MantrasPlanetFragment newInstance() {
		MantrasPlanetFragment fragment = new MantrasPlanetFragment();

		return fragment;
	}

	/**
	 * The tabs and list are redrawn only when the index changes, which is safe because bindData
	 * has already drawn planet 0. The saved index and the analytics event are sent on every call,
	 * even a repeat tap.
	 */
	private void selectPlanet(int planetIndex) {
		int oldPlanet = this.selectedPlanet;
		this.selectedPlanet = planetIndex;
		if (oldPlanet != planetIndex) {
			int i;
			// Every tab is first reset to its icon and the neutral text colour, then only the new
			// one gets its planet colour.
			for(i = 0; i < this.planetImages.length; ++i) {
				this.planetImages[i].setImageResource(this.planetIcons[i]);
				this.planetTexts[i].setTextColor(ContextCompat.getColor(this.getActivity(), R.color.colorTextPlan));
			}

			this.planetTexts[this.selectedPlanet].setTextColor(ContextCompat.getColor(this.getActivity(), this.planetColors[this.selectedPlanet]));
			this.selectedPlanetMantras.clear();

			for(i = 0; i < ((MantraCategory)playlistManager.getWeekPlaylists().get(this.selectedPlanet)).getMantraCount(); ++i) {
				this.selectedPlanetMantras.add((Mantra)playlistManager.getAllTracks().get(Integer.valueOf(((Integer)((MantraCategory)playlistManager.getWeekPlaylists().get(this.selectedPlanet)).getMantraIds().get(i)).intValue()) - 1));
			}

			this.adapter.setPlaylist((MantraCategory)this.planets.get(this.selectedPlanet), this.selectedPlanetMantras);
			// Stores the flag from updateFooter on the footer so onMantraItemClick can tell a
			// blocked footer without recomputing it.
			footerText.setTag(Boolean.valueOf(AppUtils.updateFooter(mainActivity, selectedPlanetMantras, footerText, shuffleIcon)));
		}
		AppSettings.setPendingIndex(planetIndex);
		AnalyticsManager.getInstance().getRouter().sendEvent(((MantraCategory)playlistManager.getWeekPlaylists().get(selectedPlanet)).getEventName());
	}

	@Override
	protected void setupViews(View v) {
		if(v != null) {
			lockContainer = v.findViewById(R.id.imageLockContainerPlanet);

			listView = v.findViewById(R.id.listAudioTracks);

			planetLayout0 = v.findViewById(R.id.linPlan0);

			planetLayout1 = v.findViewById(R.id.linPlan1);

			planetLayout2 = v.findViewById(R.id.linPlan2);

			planetLayout3 = v.findViewById(R.id.linPlan3);

			planetLayout4 = v.findViewById(R.id.linPlan4);

			planetLayout5 = v.findViewById(R.id.linPlan5);

			planetLayout6 = v.findViewById(R.id.linPlan6);

			planetLayout7 = v.findViewById(R.id.linPlan7);

			planetLayout8 = v.findViewById(R.id.linPlan8);

			planetScroll = v.findViewById(R.id.horizontalScrollView);

			// The lock icon forwards to lockClick, which opens the premium screen.
			v.findViewById(R.id.imageLockPlanet).setOnClickListener(this::onLockClick);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.mantres_planet_fragment;
	}

	public void lockClick() {
		mainActivity.scrollToPremium("gp_mntr_plst");
	}

	/**
	 * Depends on setupViews having found the nine tab layouts and on the injected playlist manager
	 * and adapter.
	 */
	@Override
	protected void bindData() {
		planets.clear();
		this.planets.addAll(AppUtils.loadPlaylists(this.getActivity(), 2));
		this.planetLayouts[0] = this.planetLayout0;
		this.planetLayouts[1] = this.planetLayout1;
		this.planetLayouts[2] = this.planetLayout2;
		this.planetLayouts[3] = this.planetLayout3;
		this.planetLayouts[4] = this.planetLayout4;
		this.planetLayouts[5] = this.planetLayout5;
		this.planetLayouts[6] = this.planetLayout6;
		this.planetLayouts[7] = this.planetLayout7;
		this.planetLayouts[8] = this.planetLayout8;
		this.planetImages[0] = (ImageView)this.planetLayouts[0].findViewById(R.id.imagePlan);
		this.planetImages[1] = (ImageView)this.planetLayouts[1].findViewById(R.id.imagePlan);
		this.planetImages[2] = (ImageView)this.planetLayouts[2].findViewById(R.id.imagePlan);
		this.planetImages[3] = (ImageView)this.planetLayouts[3].findViewById(R.id.imagePlan);
		this.planetImages[4] = (ImageView)this.planetLayouts[4].findViewById(R.id.imagePlan);
		this.planetImages[5] = (ImageView)this.planetLayouts[5].findViewById(R.id.imagePlan);
		this.planetImages[6] = (ImageView)this.planetLayouts[6].findViewById(R.id.imagePlan);
		this.planetImages[7] = (ImageView)this.planetLayouts[7].findViewById(R.id.imagePlan);
		this.planetImages[8] = (ImageView)this.planetLayouts[8].findViewById(R.id.imagePlan);
		this.planetTexts[0] = (TextView)this.planetLayouts[0].findViewById(R.id.textPlan);
		this.planetTexts[1] = (TextView)this.planetLayouts[1].findViewById(R.id.textPlan);
		this.planetTexts[2] = (TextView)this.planetLayouts[2].findViewById(R.id.textPlan);
		this.planetTexts[3] = (TextView)this.planetLayouts[3].findViewById(R.id.textPlan);
		this.planetTexts[4] = (TextView)this.planetLayouts[4].findViewById(R.id.textPlan);
		this.planetTexts[5] = (TextView)this.planetLayouts[5].findViewById(R.id.textPlan);
		this.planetTexts[6] = (TextView)this.planetLayouts[6].findViewById(R.id.textPlan);
		this.planetTexts[7] = (TextView)this.planetLayouts[7].findViewById(R.id.textPlan);
		this.planetTexts[8] = (TextView)this.planetLayouts[8].findViewById(R.id.textPlan);

		for(int i = 0; i < this.planetImages.length; ++i) {
			this.planetLayouts[i].setOnClickListener(this);
			// The tag is the tab's index, which onClick reads back to select the planet.
			this.planetLayouts[i].setTag(i);
			this.planetImages[i].setImageResource(this.planetIcons[i]);
			this.planetTexts[i].setText(((MantraCategory)playlistManager.getWeekPlaylists().get(i)).getName());
		}

		this.planetTexts[this.selectedPlanet].setTextColor(ContextCompat.getColor(this.getActivity(), this.planetColors[this.selectedPlanet]));
		this.selectedPlanetMantras = new ArrayList();

		for(int i = 0; i < ((MantraCategory)playlistManager.getWeekPlaylists().get(this.selectedPlanet)).getMantraCount(); ++i) {
			this.selectedPlanetMantras.add((Mantra)playlistManager.getAllTracks().get(Integer.valueOf(((Integer)((MantraCategory)playlistManager.getWeekPlaylists().get(this.selectedPlanet)).getMantraIds().get(i)).intValue()) - 1));
		}

		this.adapter.setActivity((MainActivityInterface)this.getActivity());
        // Starts on the selected planet, whose mantras were just gathered.
        this.adapter.setPlaylist((MantraCategory)planets.get(this.selectedPlanet), selectedPlanetMantras);

        // The footer is added to the ListView and so becomes its last row, the position
        // onMantraItemClick treats as the shuffle action; its lock container is hidden.
        View footer = View.inflate(getActivity(), R.layout.mantres_item_footer, null);
		View shuffleContainer = footer.findViewById(R.id.imageLockContainerShuffle);
		footerText = footer.findViewById(R.id.textFooter);
		shuffleIcon = footer.findViewById(R.id.ivShuffle);

		shuffleContainer.setVisibility(View.GONE);

		listView.addFooterView(footer);
		listView.setAdapter(adapter);

		footerText.setTag(Boolean.valueOf(AppUtils.updateFooter(mainActivity, selectedPlanetMantras, footerText, shuffleIcon)));

		// The lock overlay is shown only when no gold-year SKU id is stored and hidden otherwise.
		if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
			if (lockContainer.getVisibility() == View.VISIBLE) {
				lockContainer.setVisibility(View.GONE);
			}
		} else if (lockContainer.getVisibility() == View.GONE) {
			lockContainer.setVisibility(View.VISIBLE);
		}

		listView.setOnItemClickListener((parent, v, position, id) -> onMantraItemClick(parent, v, position, id));
		// Restores the last selected tab, then posts the scroll so it runs after the tab row has
		// been laid out.
		selectPlanet(AppSettings.getPendingIndex());
		planetScroll.postDelayed(this::scrollToSelectedPlanet, 1L);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Replaces the list with the manager's shuffle list; onMantraItemClick later clears and
		// refills whichever list this field holds.
		playlistMantras = playlistManager.getShuffleList();
	}

	public void onClick(View v) {
		// Reads the index that bindData stored as each tab's tag.
		this.selectPlanet(((Integer)v.getTag()).intValue());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is refreshed on each resume, guarded because the adapter may not be injected
		// yet.
		mainActivity.showMantrasMain();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void inject() {
		((BaseActivity)this.getActivity()).getActivityComponent().inject(this);
	}

	/**
	 * Refreshes the list and can hide the lock once a SKU id exists, but never shows it again.
	 */
	@Override
	public void updateAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
			if (lockContainer != null && lockContainer.getVisibility() == View.VISIBLE) {
				lockContainer.setVisibility(View.GONE);
			}
		}
	}
}
