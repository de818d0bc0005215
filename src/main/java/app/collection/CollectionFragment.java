/*
 * Shows the first saved album as a three-column image grid and opens a save-and-share screen for a
 * tapped image. onCreateView builds the RecyclerView with its GridLayoutManager and spacing. Each
 * time onResume runs, the fragment captures the grid's layout state, reloads albums from
 * AlbumRepository, replaces the adapter, toggles the empty placeholder, and posts a
 * ScrollRestoreTask to reapply the captured state. Taps go from ItemClickListener through
 * openAlbumItem to openSaveActivity. Album loading uses the activity field, so onAttach must have
 * set it before onResume runs.
 */
package app.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;

import album.AlbumGridAdapter;

import data.AlbumRepository;

import brushes.ui.GridSpacingDecoration;

import hairstyes.color.changer.R;

import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;
import hairstyle.changer.color.support.Album;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {

    /**
     * Set in onAttach from getActivity(); it is the context for loading albums and the source of the share
     * intent.
     */
    public Activity activity;
    /**
     * Written at the start of onResume and read later by ScrollRestoreTask; if the capture throws, it
     * keeps whatever value it held before.
     */
    public Parcelable scrollState;
    /**
     * Only element 0 is ever displayed or opened, even when the repository returns several albums.
     */
    public List<Album> albums;
    public AlbumGridAdapter adapter;
    public GridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public View emptyView;

    @Override
    public void onResume() {
        super.onResume();
        // Read before the reload; a value above zero is what makes the code below post the scroll
        // restore.
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                // Captured before setupAdapter replaces the adapter, so the grid position can be
                // reapplied after the new data is bound.
                Parcelable listState = layoutManager.onSaveInstanceState();
                scrollState = listState;
            } catch (Exception e) {
            }
        }
        albums = AlbumRepository.loadAlbums(activity);
        setupAdapter();

        if (albums != null && startPosition > 0) {
            if (recyclerView != null) {
                // Posted rather than run directly, so the restore happens on a later pass of the
                // message loop, after setAdapter has taken effect.
                recyclerView.post(new ScrollRestoreTask());
            }
        }
        // The placeholder shows for a null list, an empty list, or a first album whose gridItems
        // is null or empty; for example, one album with zero items still shows it.
        if (albums == null || albums.size() <= 0 || albums.get(0).gridItems == null || albums.get(0).gridItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the placeholder keeps its space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels with the display metrics and rounds to the nearest pixel; for example,
     * 5 dp at density 2.0 gives 10 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * The chosen path goes under KEY_CHOOSE, and fromAct is fixed at 1 for launches from this
     * screen.
     */
    public void openSaveActivity(String file) {
        Intent intent3 = new Intent(this.activity, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", file);
        bundle.putInt("fromAct", 1);
        intent3.putExtras(bundle);
        startActivityLogged(this, intent3);
    }

    /**
     * Logs a fixed call marker first, so a null intent is still logged but nothing is started.
     */
    public static void startActivityLogged(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * Uses the grid position i as an index into album 0's imagePathList, so that list must stay in
     * the same order as, and be at least as long as, the gridItems shown.
     */
    public final void openAlbumItem(int i) {
        openSaveActivity(albums.get(0).imagePathList.get(i));
    }

    public CollectionListener listener;

    public interface CollectionListener {
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    /**
     * Requires albums to be non-null. With no albums, the grid is bound to a fresh empty list;
     * otherwise album 0's gridItems list is handed straight to the adapter.
     */
    public final void setupAdapter() {
        if (albums.size() <= 0) {
            adapter = new AlbumGridAdapter(getActivity(), new ArrayList<>());
        } else {
            adapter = new AlbumGridAdapter(getActivity(), albums.get(0).gridItems);
        }
        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    public class ItemClickListener implements AlbumGridAdapter.OnItemClickListener {


        @Override
        public void onItemClick(View view, int position) {
            CollectionFragment.this.openAlbumItem(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ifragment_collection, container, false);
        recyclerView = v.findViewById(R.id.rcv_collection);
        emptyView = v.findViewById(R.id.imv_album_nodata);
        // The column count of 3 is repeated in the spacing decoration below; keep both values the
        // same.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        return v;
    }

    public class ScrollRestoreTask implements Runnable {
        @Override
        public void run() {
            // Null when no state was captured, and then the grid keeps whatever position the new
            // adapter gives it.
            if (CollectionFragment.this.scrollState != null) {
                CollectionFragment.this.layoutManager.onRestoreInstanceState(CollectionFragment.this.scrollState);
            }
        }
    }
}
