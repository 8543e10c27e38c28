package com.norvevan.hrmonitor.utils.helpers;

import android.os.Build;

import java.io.File;

public class RootChecker {

    /**
     * @return true if Device has Root access.
     */
    public boolean isRooted() {
        boolean result = hasTestKeys() || hasSuperuserApk() || hasSuBinary();
        return result;
    }

    /**
     * @return true if "test-keys" found in the build tags.
     */
    public boolean hasTestKeys() {
        boolean result = false;
        String buildTags = android.os.Build.TAGS;
        result = buildTags != null && buildTags.contains("test-keys");
        return result;
    }

    /**
     * @return true if /system/app/Superuser.apk found.
     */
    public boolean hasSuperuserApk() {
        boolean result = false;
        try {
            result = new File("/system/app/Superuser.apk").exists();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * @return true if the su binary check returns a result.
     */
    public boolean hasSuBinary() {
        return (new ShellExecutor().execute(ShellExecutor.Command.check_su_binary) != null);
    }

}
