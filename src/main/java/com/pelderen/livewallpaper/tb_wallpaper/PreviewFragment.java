/*
 * Shows the live-wallpaper preview with a customize card below it and a banner ad. newInstance
 * stores the card fragment's class in the arguments; onCreateView then builds that class by
 * reflection and places it in the card container. After the activity is created, a banner is
 * loaded into its holder and shown or hidden by the load result. On destroy, the preview's
 * renderer is destroyed.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;

import java.io.Serializable;

public class PreviewFragment extends Fragment {
    protected final static String STATE_CLASS = "fragmentClass";
    private static final String TAG = PreviewFragment.class.getSimpleName();
    /**
     * Null when the layout's preview view is missing or is not a GLPreviewBase.
     */
    GLPreviewBase mPreview = null;

    public GLPreviewBase getPreview() {
        return mPreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customize_preview, container, false);
        mPreview = Utils.castOrNull(view.findViewById(R.id.preview), GLPreviewBase.class);

        // Without arguments or a stored class, no card fragment is added and only the preview is
        // shown.
        final Bundle args = getArguments();
        if (args != null) {
            Serializable clazz = args.getSerializable(STATE_CLASS);
            if (clazz != null) {
                Class fragmentClass = (Class) clazz;
                Fragment fragment = null;
                try {
                    // The class needs a public no-argument constructor; any reflection failure is
                    // logged.
                    fragment = (Fragment) fragmentClass.getConstructor()
                            .newInstance();
                } catch (Exception e) {
                    Log.e(TAG, "create fragment from fragmentClass", e);
                }

                // Uses the fragment manager that hosts this fragment, so the card container id is
                // resolved in that manager's view hierarchy.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_customize_card_container,
                        fragment);
                transaction.commit();
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be a TmeAppCompatActivity for this cast and the banner call.
        TmeAppCompatActivity activity = (TmeAppCompatActivity) getActivity();
        final ViewGroup container = (ViewGroup) findViewById(R.id.customize_banner_holder);
        // If the layout has no banner holder, no banner is requested.
        if (container != null) {
            activity.loadBanner(new TmeBannerConfig()
                    .setLocation(BaseMainActivity.LOCATION_BANNER_MAIN)
                    .setContainer(container)
                    .setCallback(new TmeBannerCallback() {
                        @Override
                        public void onReady() {
                            container.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            container.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    @Override
    public void onDestroy() {
        // The renderer is destroyed before the superclass teardown.
        Utils.destroyRendererByReferrer(mPreview);
        super.onDestroy();
    }

    private View findViewById(int id) {
        // Returns null before the view is created or after it is destroyed, and the callers above
        // check for that.
        return getView() != null ? getView().findViewById(id) : null;
    }

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_PREVIEW";

    public static PreviewFragment newInstance(Class<?> fragmentClass) {
        PreviewFragment fragment = new PreviewFragment();

        Bundle args = new Bundle();
        // The class is stored as a Serializable and read back under the same key in onCreateView.
        args.putSerializable(STATE_CLASS, fragmentClass);
        fragment.setArguments(args);
        return fragment;
    }
}
