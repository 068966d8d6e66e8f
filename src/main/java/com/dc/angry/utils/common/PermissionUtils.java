package com.dc.angry.utils.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions, and asks the user for them: permission(..).callback(..).request().
 */
public final class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final String[] permissions;
    /**
     * Must be set before request(); a null callback throws there.
     */
    private SimpleCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    public static boolean isGranted(List<String> permissions) {
        for (String permission : permissions) {
            if (Utils.getApp().checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Granted at once when all are held. Else a fragment added to the activity last resumed asks
     * for them and answers once the user has; with no activity, or before Android 6 (where they
     * are granted at install or never), the answer is denied.
     */
    public void request() {
        Activity activity = Utils.getTopActivity();
        // Held permissions answer granted even when there is no activity.
        if (isGranted(Arrays.asList(permissions))) {
            callback.onGranted();
        } else if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onDenied();
        } else {
            RequestFragment fragment = new RequestFragment();
            // Set on this instance only, so a recreated fragment has no request; onCreate handles
            // that.
            fragment.request = this;
            // commitAllowingStateLoss lets this run after the activity saved its state; the
            // fragment has no view and no tag.
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }
    }

    public static class RequestFragment extends Fragment {

        private PermissionUtils request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // One restored with its activity has no request left to answer.
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                // Request code 1 is never checked: this fragment only answers its own request.
                requestPermissions(request.permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removed first so it does not linger; the answer comes from checking again, not from
            // grantResults.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (isGranted(Arrays.asList(request.permissions))) {
                request.callback.onGranted();
            } else {
                request.callback.onDenied();
            }
        }
    }
}
