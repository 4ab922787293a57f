/*
 * RecyclerView adapter for a list of mantra tracks, followed by one footer row. Data rows show the
 * name, duration and a color for the playback state. Depending on the navigation manager's current
 * screen, the premium flag and whether AppSettings has a gold-year SKU id, they either show lock
 * icons that open the premium offer through the main activity or wire a more button that opens the
 * mantra info. Row taps go to the OnSoundClickListener with the row position. The footer lets
 * AppUtils.updateFooter fill its text and icon and choose which click handler applies.
 * setMainActivity and setSoundClickListener must be called before binding, because both holders
 * dereference those fields.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ContentFrameLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsManager;

import app.moon.AppUtils;

import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import ui.Mantra;

public class RecyclerViewAudioAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the current screen for the lock rule and opens the info view for a mantra.
     */
    private final MantrasNavigationManager navigationManager;

    /**
     * Raw list that holds Mantra objects; getItem casts each element back to Mantra.
     */
    private List items = new ArrayList<Mantra>();
    private OnSoundClickListener soundClickListener;
    private boolean premiumEnabled;
    private MainActivityInterface mainActivity;

    RecyclerViewAudioAdapter(MantrasNavigationManager navigationManager) {
        this.navigationManager = navigationManager;
    }

    public Mantra getItem(int position) {
        return (Mantra) items.get(position);
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list, then
     * redraws everything.
     */
    public void replaceItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setPremiumEnabled(boolean premiumEnabled) {
        this.premiumEnabled = premiumEnabled;
    }

    public void setMainActivity(MainActivityInterface mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setSoundClickListener(OnSoundClickListener soundClickListener) {
        this.soundClickListener = soundClickListener;
    }

    /**
     * An empty list shows nothing, not even the footer. Otherwise the footer adds one row: 4
     * mantras give a count of 5, with the footer at position 4.
     */
    @Override
    public int getItemCount() {
        return items.size() == 0 ? items.size() : items.size() + 1;
    }

    /**
     * Only valid for data rows; at the footer position getItem would read past the end of the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last mantra is the footer (type 1); every other position is a
        // data row (type 0).
        if (items.size() == position) return 1;

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {

            case 0:
                ((AudioViewHolder) holder).bind(getItem(position), position);
                return;
            case 1:
                ((FooterViewHolder) holder).bind();
                return;

        }
        ((AudioViewHolder) holder).bind(getItem(position), position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case 0:
                return new AudioViewHolder(layoutInflater.inflate(R.layout.mantres_item_audio, parent, false));
            case 1:
                return new FooterViewHolder(layoutInflater.inflate(R.layout.mantres_item_footer, parent, false));
            default:
                return new AudioViewHolder(layoutInflater.inflate(R.layout.mantres_item_audio, parent, false));
        }
    }

    /**
     * Receives the position of the tapped row and footer taps; the footer handler calls it only
     * when a gold-year SKU id is set.
     */
    interface OnSoundClickListener {

        void onSoundClick(int position);

        void onFooterClick();

    }

    class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView nameText;

        View moreButton;
        View divider;

        ImageView lockIcon, lockIconTop, lockIconBottom;

        ContentFrameLayout lockContainer;

        AudioViewHolder(View itemView) {
            super(itemView);
            if (timeText == null)
                timeText = itemView.findViewById(R.id.textTimePlay);
            if (moreButton == null)
                moreButton = itemView.findViewById(R.id.imgShowMore);
            if (lockIcon == null)
                lockIcon = itemView.findViewById(R.id.imageLockAudio);
            if (lockIconTop == null)
                lockIconTop = itemView.findViewById(R.id.imageLockAudioTop);
            if (lockIconBottom == null)
                lockIconBottom = itemView.findViewById(R.id.imageLockAudioBottom);
            if (lockContainer == null)
                lockContainer = itemView.findViewById(R.id.imageLockContainerAudioRow);
            if (nameText == null)
                nameText = itemView.findViewById(R.id.textNamePlay);
            if (divider == null)
                divider = itemView.findViewById(R.id.lineItemCat);
        }

        /**
         * All three lock icons open the same premium destination, whichever icon is showing.
         */
        private void onLockClick(View view) {
            mainActivity.scrollToPremium("gp_mntr_plst");
        }

        private void onLockTopClick(View view) {
            mainActivity.scrollToPremium("gp_mntr_plst");
        }

        private void onLockBottomClick(View view) {
            mainActivity.scrollToPremium("gp_mntr_plst");
        }

        /**
         * Logs the description view, opens the info screen and, when this mantra is the one
         * currently loaded in the audio manager, hides the main activity's info button.
         */
        private void onInfoClick(Mantra item, View view) {
            Bundle bundle = new Bundle();
            bundle.putString("mantra_name", item.getName());
            AnalyticsManager.getInstance().getRouter().sendEvent("mantra_description_view", bundle);
            navigationManager.showInfo(item);
            if (item.equals(mainActivity.getAudioManager().getCurrentAudio()))
                mainActivity.hideInfoBtn();
        }

        private void onItemClick(Mantra item, View view) {
            Bundle bundle = new Bundle();
            bundle.putString("mantra_name", item.getName());
            AnalyticsManager.getInstance().getRouter().sendEvent("mantra_description_view", bundle);
            navigationManager.showInfo(item);
            if (item.equals(mainActivity.getAudioManager().getCurrentAudio()))
                mainActivity.hideInfoBtn();
        }

        /**
         * Receives the position captured at bind time, not the holder's current adapter position.
         */
        private void onSoundClick2(int adapterPosition, View view) {
            soundClickListener.onSoundClick(adapterPosition);
        }

        /**
         * Holders are recycled, so the divider, the more button listener and all lock icons are
         * reset first; without this a row could keep icons or a listener from an earlier item.
         */
        void bind(final Mantra item, int position) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    divider.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_1_4)
            );
            divider.setLayoutParams(layoutParams);
            moreButton.setOnClickListener(null);
            lockIcon.setVisibility(View.GONE);
            lockIconTop.setVisibility(View.GONE);
            lockIconBottom.setVisibility(View.GONE);
            // Because && binds tighter than ||, this reads as SUB_CATEGORY, or INFO without
            // premium, or premium on any screen.
            if ((navigationManager.getCurrentScreen() == MantrasNavigationManager.NavigationScreen.SUB_CATEGORY
                    || navigationManager.getCurrentScreen() == MantrasNavigationManager.NavigationScreen.INFO
                    && !premiumEnabled)
                    || premiumEnabled) {
                // Rows after the first are locked when no gold-year SKU id is set, and every row
                // is locked when premium is enabled; otherwise only the more button is wired.
                if (position > 0
                        && TextUtils.isEmpty(AppSettings.getGoldYearSkuId())
                        || premiumEnabled) {
                    lockContainer.setVisibility(View.VISIBLE);
                    // place the lock icon in the middle of the locked rows
                    int mod = !premiumEnabled ? getItemCount() - 1 : getItemCount();
                    if (mod % 2 == 1) {
                        lockIconTop.setVisibility(View.GONE);
                        lockIconBottom.setVisibility(View.GONE);
                        lockIcon.setVisibility(position == getItemCount() / 2 ? View.VISIBLE : View.GONE);
                    } else {
                        lockIcon.setVisibility(View.GONE);
                        // With an even mod, the icon is split across two rows. Without premium, 4
                        // mantras give mod 4, so the top half is at position 2 and the bottom half
                        // at 3. With premium, s = 1 shifts both up: 3 mantras give mod 4, top at
                        // 1, bottom at 2.
                        int s = premiumEnabled ? 1 : 0;
                        if (mod / 2 == position + s) {
                            lockIconTop.setVisibility(View.VISIBLE);
                            lockIconBottom.setVisibility(View.GONE);
                        }
                        if (mod / 2 == position - 1 + s) {
                            lockIconTop.setVisibility(View.GONE);
                            lockIconBottom.setVisibility(View.VISIBLE);
                        }
                    }
                    lockIcon.setOnClickListener(this::onLockClick);
                    lockIconTop.setOnClickListener(this::onLockTopClick);
                    lockIconBottom.setOnClickListener(this::onLockBottomClick);
                } else {
                    lockContainer.setVisibility(View.GONE);
                    moreButton.setOnClickListener(view -> onInfoClick(item, view));
                }
            } else {
                lockContainer.setVisibility(View.GONE);
                lockIcon.setVisibility(View.GONE);
                lockIconTop.setVisibility(View.GONE);
                lockIconBottom.setVisibility(View.GONE);
                // Outside the lock screens, the more button opens the info only when a gold-year
                // SKU id is set.
                if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
                    moreButton.setOnClickListener(view -> onItemClick(item, view));
                }
            }

            nameText.setText(item.getName());
            timeText.setText(item.getDuration());
            // Rows whose premium mantra is loaded, or every row when no gold-year SKU id is set,
            // are normal text; the others are drawn disabled. Among normal rows, the current audio
            // is highlighted unless playback status is "PlaybackStatus_IDLE".
            int colorRes = (mainActivity.checkIsPremiumMantraLoaded(item) || TextUtils.isEmpty(AppSettings.getGoldYearSkuId()))
                    ? item.equals(mainActivity.getAudioManager().getCurrentAudio()) && !mainActivity.getAudioManager().getPlaybackStatus().equals("PlaybackStatus_IDLE")
                    ? R.color.good_day_color
                    : R.color.colorTrackText
                    : R.color.colorTrackTextDisabled;
            nameText.setTextColor(ContextCompat.getColor(nameText.getContext(), colorRes));
            // Every data row reports taps with its position, including locked rows.
            itemView.setOnClickListener(view -> onSoundClick2(position, view));
        }

    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        ImageView shuffleIcon;
        TextView footerText;

        View shuffleContainer;

        FooterViewHolder(View itemView) {
            super(itemView);
            if (shuffleContainer == null)
                shuffleContainer = itemView.findViewById(R.id.imageLockContainerShuffle);
            if (footerText == null)
                footerText = itemView.findViewById(R.id.textFooter);
            if (shuffleIcon == null)
                shuffleIcon = itemView.findViewById(R.id.ivShuffle);
        }

        /**
         * Both footer actions do nothing when no gold-year SKU id is set, which is also when the
         * shuffle container is shown.
         */
        private void onShuffleClick(View view) {
            if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()))
                mainActivity.controlMantrasDownloadDialog();
        }

        private void onFooterClick2(View view) {
            if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()))
                soundClickListener.onFooterClick();
        }

        /**
         * updateFooter fills the text and icon from the items. When it returns true the tap opens
         * the download dialog; otherwise the tap goes to the sound click listener.
         */
        void bind() {
            shuffleContainer.setVisibility(TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) ? View.VISIBLE : View.GONE);
            if (AppUtils.updateFooter(mainActivity, items, footerText, shuffleIcon)) {
                itemView.setOnClickListener(this::onShuffleClick);
            } else {
                itemView.setOnClickListener(this::onFooterClick2);
            }
        }

    }
}
