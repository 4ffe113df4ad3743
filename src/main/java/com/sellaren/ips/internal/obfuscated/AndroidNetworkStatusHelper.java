/*
 * Implements NetworkStatusHelper over the ConnectivityManager looked up once at construction, so
 * each isConnected call reads whatever network is active at that moment.
 */
package com.sellaren.ips.internal.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks Android's connectivity service whether the active network is connected.
 */
public final class AndroidNetworkStatusHelper implements NetworkStatusHelper
{
    private final ConnectivityManager connectivityManager;

    public AndroidNetworkStatusHelper(Context context)
    {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isConnected()
    {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no default network getActiveNetworkInfo returns null, which counts as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
