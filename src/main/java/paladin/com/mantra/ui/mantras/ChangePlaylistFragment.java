/*
 * Fragment for editing one saved mantra playlist: it reads a category id from its arguments, loads
 * that category, and shows its name in an editable field and its mantras in a drag-sortable list.
 * Edits live only in the adapter until savePlaylist or addMantrasClick turns the current list
 * order back into the category's mantra ids. bindData needs the repository, playlist manager and
 * adapter set through inject(), and the views found in setupViews. onDestroyView releases the drag
 * manager, the views and the adapter wrapper, and onPause stops any drag still in progress.
 */
package paladin.com.mantra.ui.mantras;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.stream.Collectors;

import app.base.BaseActivity;
import app.base.BaseFragment;

import app.moon.AppUtils;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import keyboard.KeyboardUtils;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

import audio.AudioPlayer;

import ui.Mantra;
import ui.MantraCategory;

public class ChangePlaylistFragment extends BaseFragment implements ChangePlaylistAdapter.ChangePlaylistClickListener, IMantrasNeedToUpdateFragment
{

	protected AudioPlayer repository;

	protected MantraPlaylistManager playlistManager;

	/**
	 * Bundle key under which newInstance stores the category id that bindData reads back.
	 */
	private static final String PARAM_ID = "paladin.com.mantra.mantra.category.id";

	protected MantrasNavigationManager navigationManager;

	protected RecyclerView recyclerView;
	protected EditText nameEdit;

	protected ChangePlaylistAdapter playlistAdapter;

	private RecyclerView.Adapter adapterWrapper;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerViewDragDropManager dragSortManager;

	/**
	 * Stays null until bindData loads it, so the click and save handlers assume the view has been
	 * bound.
	 */
	private MantraCategory category = null;

	private void setNameCursorVisible(boolean visible) {
		if (nameEdit != null) {
			nameEdit.setCursorVisible(visible);
		}
	}

	public static androidx.fragment.app.Fragment newInstance(String categoryId) {
		androidx.fragment.app.Fragment fragment = new ChangePlaylistFragment();
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Converts the on-screen order back to stored ids, which are one-based: a mantra with index 0
	 * becomes id 1. These ids replace the category's list before it is handed to the add-playlist
	 * screen, so reorderings made here carry over.
	 */
	@Override
	public void addMantrasClick() {
		ArrayList mantraIds = new ArrayList();
		mantraIds.clear();
		mantraIds.addAll(playlistAdapter.getAdapterMantras().stream().map(mantra -> (mantra.getIndex() + 1)).collect(Collectors.toList()));
		category.setMantraIds(mantraIds);
		mainActivity.startAddPlaylist(this.category);
	}

	@Override
	protected void setupViews(View v) {
		if (v != null) {
			if (recyclerView == null) {
				recyclerView = v.findViewById(R.id.recyclerView);
			}
			if (nameEdit == null) {
				nameEdit = v.findViewById(R.id.editNewPlaylist);
			}
		}
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_change_playlist;
	}

	@Override
	protected void bindData() {
		nameEdit.setTypeface(NavamsaApplication.from(getContext()).getFontMedium());
		KeyboardUtils.observeKeyboard(getActivity(), isShow -> setNameCursorVisible(isShow));

		// Throws if the fragment was created without arguments; newInstance always supplies them.
		category = repository.getCategoryById(getArguments().getString(PARAM_ID));

		nameEdit.setText(category.getName());
		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		dragSortManager = new RecyclerViewDragDropManager();
		// The cast requires material_shadow_z3 to be a nine-patch drawable.
		dragSortManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));

		ArrayList<Mantra> tracks = new ArrayList<>();
		tracks.clear();
		tracks.addAll(playlistManager.getAudiosOfPlaylist(category));

		playlistAdapter.setClickListener(this);
		playlistAdapter.setMantras(tracks);

		// The RecyclerView gets this wrapper, not playlistAdapter itself, so the drag manager can
		// intercept moves and pass reorderings on to the adapter.
		adapterWrapper = dragSortManager.createWrappedAdapter(playlistAdapter);

		DraggableItemAnimator animator = new DraggableItemAnimator();

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapterWrapper);
		recyclerView.setItemAnimator(animator);

		recyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

		// Attached only after the adapter and animator are set on the RecyclerView.
		dragSortManager.attachRecyclerView(recyclerView);
	}

	@Override
	public void onDestroyView() {
		// The drag manager is released first, then the RecyclerView drops its adapter, and only
		// then is the wrapper chain released, so no view still points at a released adapter.
		if (dragSortManager != null) {
			dragSortManager.release();
			dragSortManager = null;
		}

		if (recyclerView != null) {
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if (adapterWrapper != null) {
			WrapperAdapterUtils.releaseAll(adapterWrapper);
			adapterWrapper = null;
		}

		playlistAdapter = null;
		layoutManager = null;
		nameEdit = null;

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Assumes bindData has run; dragSortManager is null before that and again after
		// onDestroyView.
		dragSortManager.cancelDrag();
		super.onPause();
	}


	@Override
	protected void inject() {
		((BaseActivity) getActivity()).getActivityComponent().inject(this);
	}

	@Override
	public void removePlaylistClick() {
		repository.deleteCategory(category.getId());
		mainActivity.removeMantraCategory();
	}

	/**
	 * Check order matters: an empty list deletes the playlist even when the name field is also
	 * blank, and the blank-name toast is shown only for a non-empty list.
	 */
	public void savePlaylist() {
		final String name = nameEdit.getText().toString();

		// An empty playlist is deleted instead of saved
		if (playlistAdapter.getAdapterMantras().isEmpty()) {
			removePlaylistClick();
			return;
		}

		if (TextUtils.isEmpty(name)) {
			AppUtils.showToast(getActivity(), R.string.sound_editplaylist_text_failed);
			return;
		}

		category.setName(name);
		ArrayList mantraIds = new ArrayList();
		mantraIds.clear();
		// Same one-based conversion as in addMantrasClick: indexes 4, 0 and 2 in list order are
		// stored as ids 5, 1 and 3.
		mantraIds.addAll(playlistAdapter.getAdapterMantras().stream().map(mantra -> (mantra.getIndex() + 1)).collect(Collectors.toList()));
		category.setMantraIds(mantraIds);
		repository.saveCategory(category);
		mainActivity.successChangeMantraCategory(category);
	}

	@Override
	public void updateAdapter() {
		if (playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		}
	}
}
