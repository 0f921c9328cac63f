package com.mitania.ganesh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers every preference the wallpaper engine reads. The three image keys open a list of
 * pictures; the chosen row's position is stored as a String, which is how the engine picks the
 * drawable from its own scan, and the running engine hears it through onSharedPreferenceChanged.
 */
public class LivewallpaperSettingsActivity extends PreferenceActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		imagePreference("paper_background", "backgroundimg", "bg");
		imagePreference("paper_foreground", "foreground", "fg");
		imagePreference("fog_background", "fog", "fog");
	}

	/**
	 * Collects the drawables whose names start with prefix, with the same scan the engine uses, so
	 * a position means the same image here and there. The labels are label1, label2 and so on;
	 * ImageArrayAdapter stretches the rows whose label contains "bg" or "fog".
	 */
	private void imagePreference(final String key, String prefix, String label)
	{
		List<Integer> l = new ArrayList<Integer>();
		for (Field field : R.drawable.class.getFields())
		{
			if (field.getName().startsWith(prefix))
			{
				try
				{
					l.add(field.getInt(null));
				}
				catch (Exception e)
				{
				}
			}
		}
		final int[] resourceIds = new int[l.size()];
		final String[] name = new String[l.size()];
		for (int i = 0; i < l.size(); i++)
		{
			resourceIds[i] = l.get(i);
			name[i] = label + (i + 1);
		}
		findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LivewallpaperSettingsActivity.this);
				// "0" is the engine's default for all three keys.
				int selected = Integer.parseInt(pref.getString(key, "0"));
				ImageArrayAdapter adapter = new ImageArrayAdapter(LivewallpaperSettingsActivity.this, R.layout.listitem, name,
						resourceIds, resourceIds, name, selected);
				new AlertDialog.Builder(LivewallpaperSettingsActivity.this).setTitle(preference.getTitle())
						.setAdapter(adapter, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								pref.edit().putString(key, String.valueOf(which)).commit();
							}
						}).show();
				return true;
			}
		});
	}
}
