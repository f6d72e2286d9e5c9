/*
 * One pager page showing a photo, its title and its caption. newInstance puts everything into the
 * arguments Bundle except the cache reference, which lives only in a field. onCreateView reads the
 * arguments, applies the caption state without animation, and fetches the photo through
 * ImageCache. It tags the ImageView with the path, so a late load lands only while the view still
 * waits for that path. setCaptionVisible writes the state back into the arguments first, so a
 * rebuilt view or a recreated fragment starts in the last state.
 */
package com.mivorio.dev542273.app638084;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo, its title and its caption. A long-press on the photo
 * opens the detail screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Kept only in this field, outside the arguments Bundle.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = (TextView) view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // animate is false so that a freshly built page shows its caption state without a fade.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);

        // A recreated fragment has lost the cache it was given.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag must be set before the load starts, because the callback only fills a view whose
        // tag equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadBitmap(assetPath, new ImageLoadCallback(photo, assetPath));
        // A cache hit fills the view at once and clears the tag, which leaves the view in the same
        // state a completed callback would.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that calls to setCaptionVisible between onDestroyView and the next
        // onCreateView only record the state and leave the old view alone.
        captionView = null;
    }

    /**
     * Hides or shows the caption, fading it when animate is set. Before the view exists the
     * state is kept and applied when the view is made.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Recorded before the null check, so the state survives even when no view exists yet; this
        // requires arguments, which newInstance always sets.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            // config_shortAnimTime gives the system's short animation duration in milliseconds.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(fade);
        }
    }
}
