package sv.graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings of a program, kept in a file of a folder under the user's home.
 * Keys missing from the file take their value from the defaults.
 */
public class Preferences extends Properties {
	private static final long serialVersionUID = -2474561372930571208L;

	/** true when a stored settings file was read */
	public boolean loaded = false;
	private File file = null;

	/** Settings in memory only. */
	public Preferences(Properties defaults)
	{
		super(defaults);
	}

	/** Settings kept in dir/name+ext; the file is read when it exists. */
	public Preferences(File dir, String name, String ext, Properties defaults) throws Exception
	{
		super(defaults);
		dir.mkdirs();
		file = new File(dir, name + ext);
		System.out.println("settings file: " + file.getPath());
		if(file.exists())
		{
			FileInputStream in = new FileInputStream(file);
			try
			{
				// Loaded values go into this table; the defaults stay apart, and store writes only
				// this table.
				load(in);
				loaded = true;
			}
			finally
			{
				in.close();
			}
		}
	}

	/** Stores the settings to their file; false when that fails or they have no file. */
	public boolean save()
	{
		if(file == null)
			return false;
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				store(out, "settings");
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch(Exception e)
		{
			System.out.println("Could not save settings to " + file + ": " + e);
			return false;
		}
	}

	public int getPropertyInt(String key)
	{
		// Defaults are consulted; a missing key throws NullPointerException and a non-integer
		// NumberFormatException.
		return Integer.parseInt(getProperty(key).trim());
	}

	/** The list stored under key.0, key.1, ...; empty when there is none. */
	public List<String> getPropertyList(String key)
	{
		List<String> list = new ArrayList<String>();
		String value;
		// Reading stops at the first missing index: key.0 and key.2 give a list of one. Defaults
		// count too.
		while((value = getProperty(key + "." + list.size())) != null)
			list.add(value);
		return list;
	}

	public void setPropertyList(String key, List<String> list)
	{
		// Old entries are removed first so a shorter list leaves no stale tail: replacing 3 items
		// by 1 removes key.1 and key.2. Only this table is checked, not the defaults.
		for(int i = 0; containsKey(key + "." + i); i++)
			remove(key + "." + i);
		for(int i = 0; i < list.size(); i++)
			setProperty(key + "." + i, list.get(i));
	}
}
