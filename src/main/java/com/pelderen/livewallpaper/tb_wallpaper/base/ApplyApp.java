/*
 * Provides an abstract base fragment for an apply screen, which subclasses finish by implementing
 * applyTheme. onCreateView inflates apply_fragment and keeps the root, progress bar and apply
 * button for subclasses to use. onActivityCreated then picks up the host activity as a Listener
 * and asks it to load a native ad into the native_container view. PreferredAdapter shows a list of
 * package names as buttons labelled with app names and sends each click to itemClicked, which
 * subclasses override.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeNativeConfig;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.List;

public abstract class ApplyApp extends Fragment {

    /**
     * Reset to true on every onCreateView, so each new view starts out allowed to apply.
     */
    protected boolean shouldApply = true;
    protected View root;
    protected ProgressBar mProgress;
    protected Button applyBtn;

    /**
     * Stays null when the host activity does not implement Listener.
     */
    private Listener mListener;

    public interface Listener {
        void goToPromotedItem(PromotedThemesResponse response, String from);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a TmeAppCompatActivity; any other activity makes this cast throw
        // ClassCastException.
        TmeAppCompatActivity act = (TmeAppCompatActivity)getActivity();

        if (getActivity() instanceof Listener) {
            mListener = (Listener)getActivity();
        }

        // With no view or no native_container in the layout, the ad load is skipped instead of
        // failing.
        View container = getView() != null ? getView().findViewById(R.id.native_container) :
                null;
    if (container != null) {
        TmeNativeConfig config = new TmeNativeConfig()
                .setLocation(BaseMainActivity.LOCATION_NATIVE_MAIN)
                .setContainer((ViewGroup)container);

            act.loadNative(config);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldApply = true;
        root = inflater.inflate(R.layout.apply_fragment, container, false);
        mProgress = Utils.castOrNull(root.findViewById(R.id.progress_bar), ProgressBar.class);
        applyBtn = Utils.castOrNull(root.findViewById(R.id.apply_button), Button.class);

        return root;
    }

    public abstract void applyTheme();

    /**
     * Does nothing by default. The position comes from getAdapterPosition, so it can be
     * RecyclerView.NO_POSITION (-1) when the holder is no longer bound.
     */
    protected void itemClicked(int position) {

    }

    /**
     * Each entry in the list is a package name, and its button shows the app name that
     * BaseUtilities resolves for it.
     */
    protected class PreferredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> mButtons;
        private Context context;

        public PreferredAdapter(Context context, List<String> buttons) {
            this.context = context;
            mButtons = buttons;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.preferred_app, viewGroup, false);

            return new PreferredAppViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder
                                             viewHolder, int i) {
            // Reads the position at click time instead of capturing i, so a click still reports
            // the right row after items move without a rebind.
            final RecyclerView.ViewHolder holder = viewHolder;
            ((PreferredAppViewHolder) viewHolder).app.setText(BaseUtilities.getNameForPackage
                    (context, mButtons.get(i)));
            ((PreferredAppViewHolder) viewHolder).app.setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View view) {
                    itemClicked(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list passed to the constructor must be non-null.
            return mButtons.size();
        }

        private class PreferredAppViewHolder extends RecyclerView.ViewHolder {

            public Button app;

            PreferredAppViewHolder(View itemView) {
                super(itemView);
                app = (Button)itemView.findViewById(R.id.preferred_app);
            }
        }
    }
}
