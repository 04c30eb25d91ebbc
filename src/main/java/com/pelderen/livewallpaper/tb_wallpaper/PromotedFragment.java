/*
 * Shows one promoted theme as a swipeable stack of its screenshots, with a button that opens the
 * theme's store page. newInstance serializes the item to JSON in the argument Bundle, and onCreate
 * parses it back into promotedItem and from. onViewCreated wires the SwipeDeck to the inner
 * adapter, which reads the screenshot URLs from promotedItem and loads each one with Picasso. The
 * download button tags an analytics event when a source was given, then hands the package name to
 * UiUtils.openStore.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daprlabs.cardstack.SwipeDeck;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.analytics.Analytics;

public class PromotedFragment extends Fragment {
    private String from;
    private ImageView imageView;
    private PromotedThemesResponse promotedItem;

    private static final String ARG_PROMOTED = "promoted";
    private static final String ARG_FROM = "from";

    /**
     * Arguments go into a Bundle, so the fields are set again when the system recreates the
     * fragment.
     */
    public static PromotedFragment newInstance(PromotedThemesResponse promotedItem, String from) {
        final PromotedFragment f = new PromotedFragment();
        final Bundle args = new Bundle();
        // Gson turns a null item into the string "null", which fromJson in onCreate parses back to
        // null, so the adapter then shows no cards.
        args.putString(ARG_PROMOTED, new Gson().toJson(promotedItem));
        args.putString(ARG_FROM, from);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so promotedItem and from are already set when the adapter and
        // click listener read them.
        setPromoted(new Gson().fromJson(getArguments().getString(ARG_PROMOTED), PromotedThemesResponse.class));
        setFromParamValue(getArguments().getString(ARG_FROM));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promoted, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SwipeDeck cardStack = (SwipeDeck) view.findViewById(R.id.swipe_deck);
        // The adapter constructor calls getActivity(), so it must be built while the fragment is
        // attached, as it is here.
        cardStack.setAdapter(new SwipeDeckAdapter());

        final Button openStore = (Button) view.findViewById(R.id.download_theme_btn);

        openStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // isEmpty covers both null and "", so a fragment created without a source logs no
                // event but still opens the store.
                if (!TextUtils.isEmpty(from)) {
                    Analytics.tagEvent(Analytics.Event.DOWNLOAD_PROMOTED_THEME, new Analytics.ParamValue(Analytics.Param.FROM, from));
                }
                UiUtils.openStore(promotedItem.package_name, getActivity());
            }
        });
    }


    private void setPromoted(final PromotedThemesResponse promotedItem) {
        this.promotedItem = promotedItem;
    }

    private void setFromParamValue(final String from) {
        this.from = from;
    }

    public class SwipeDeckAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        SwipeDeckAdapter() {
            this.inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            // An absent item or screenshot list counts as zero cards.
            return promotedItem != null && promotedItem.screenshots != null ? promotedItem.screenshots.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return promotedItem.screenshots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A view is inflated and its image requested only when no recycled view is passed; a
            // reused convertView is returned as it is.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.promoted_item, parent, false);

                // The ImageView is stored in the fragment-level field, which loadImage then reads,
                // so these two steps must stay in this order.
                imageView = (ImageView) convertView.findViewById(R.id.iv_top_themes);
                final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.img_progress_bar);
                loadImage(promotedItem.screenshots.get(position), progressBar);
            }
            return convertView;
        }

        void loadImage(String imageUrl, final ProgressBar progressBar) {
            // Clearing the old bitmap first keeps a previous picture from showing while the new
            // download runs.
            imageView.setImageBitmap(null);

            Picasso.with(getActivity())
                    .load(imageUrl)
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Only a successful load hides the spinner; on error it stays visible.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }
}
