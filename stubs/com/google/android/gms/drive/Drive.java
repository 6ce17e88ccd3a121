/*
 * Stand-in for Google Drive's API handles (a sign-in service): names only.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

public class Drive {
    public static final GoogleApiClient.Api API = new GoogleApiClient.Api();
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
}
