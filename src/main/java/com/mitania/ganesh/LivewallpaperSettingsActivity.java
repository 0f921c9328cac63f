package com.mitania.ganesh;

import android.preference.PreferenceActivity;

// SKELETON: to be written
public class LivewallpaperSettingsActivity extends PreferenceActivity {
}
