package com.kwai.opensdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.opensdk.common.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Kwai SDK's views over one activity, each above the last, and sends its requests from
 * that activity.
 */
public class LiveService {
    private static LiveService sInstance;
    private final WeakReference<Activity> activity;
    private final List<BaseLoginView> views = new ArrayList<>();

    private LiveService(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * The service of a live activity, or null when there is none.
     */
    public static LiveService getInstance() {
        if (sInstance != null) {
            Activity current = sInstance.activity.get();
            if (current != null && !current.isFinishing()) {
                return sInstance;
            }
        }
        return null;
    }

    public static LiveService create(Activity activity) {
        sInstance = new LiveService(activity);
        return sInstance;
    }

    public void show(BaseLoginView view) {
        Activity host = activity.get();
        if (host == null) {
            return;
        }
        ViewGroup content = host.findViewById(android.R.id.content);
        View root = view.getView();
        if (root == null) {
            return;
        }
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        views.add(view);
    }

    /**
     * Takes the view off and hands its result to the view now on top.
     */
    void remove(BaseLoginView view) {
        View root = view.getView();
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        boolean wasShown = views.remove(view);
        view.destroy();
        if (wasShown && !views.isEmpty()) {
            views.get(views.size() - 1).deliverResult(view);
        }
    }

    /**
     * The views shown, bottom first.
     */
    public List<BaseLoginView> getViews() {
        return new ArrayList<>(views);
    }

    public boolean send(ApiRequest request) {
        Activity host = activity.get();
        return host != null && request.execute(host);
    }
}
