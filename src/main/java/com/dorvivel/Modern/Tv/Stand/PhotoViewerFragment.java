package com.dorvivel.Modern.Tv.Stand;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: the photo from the app's assets, its title and its caption. A long press on
 * the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private CaptionManager captionManager;
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, CaptionManager captionManager) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.captionManager = captionManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (captionManager == null) {
            // Recreated by the system, which passes no CaptionManager.
            captionManager = CaptionManager.getInstance(getActivity());
        }
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);

        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_PATH))).into(photo);
        registerForContextMenu(photo);

        ((TextView) page.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        TextView caption = (TextView) page.findViewById(R.id.caption);
        caption.setText(args.getString(ARG_CAPTION));
        // No animation here: a freshly built page shows its stored state at once, and only a later
        // toggle may fade.
        captionManager.showCaption(caption, args.getBoolean(ARG_CAPTION_VISIBLE), false);
        captionView = caption;
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setCaptionVisible on a page whose view is gone only records the state
        // and touches no detached view.
        captionView = null;
    }

    /**
     * May come before the page's view exists; the view then starts in the given state.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView != null) {
            captionManager.showCaption(captionView, visible, animate);
        }
    }
}
