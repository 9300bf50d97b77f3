/*
 * Discovers contact plugins described by .gcp files in the gc_plugin folder on external storage
 * and exposes them as shared static state for a list menu. LoadPlugin or LoadMultiplePlugin reads
 * every file through LoadFile, fills PluginInfo with the accepted entries, and builds Titles,
 * Descs and Icons with one extra last slot for an Info row. The listeners treat the last list
 * position as Info and any other position as an index into PluginInfo. A load must therefore
 * happen before the listeners fire, and the list must be built from these arrays.
 */
package capp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.brivonia.CAppHandler;
import com.brivonia.R;
import com.brivonia.adapter.ContactItem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class is used to retrieve CApps from custom plugins.<p>
 * Each plugin is stored in a .gcp (Group Contact Plugin) file in the gc_plugin folder of the external storage.
 *
 */
public class PluginCApp {

	/**
	 * Titles, Descs and Icons each hold one entry per accepted plugin plus the trailing Info
	 * entry, while PluginInfo holds only the plugins; index i matches across all four for any i
	 * below PluginInfo.length.
	 */
	public static String[] Titles;
	public static String[] Descs;
	public static Drawable[] Icons;
	public static PluginInfo[] PluginInfo;
	/**
	 * Records which loader ran last: false after LoadPlugin, true after LoadMultiplePlugin.
	 */
	public static boolean IsMultiple;

	/**
	 * Returns null when every file parsed, a report listing the bad file names otherwise, or the
	 * insert-SD-card text when storage is not mounted.
	 */
	public static String LoadPlugin(Context context, PackageManager pk) {
		IsMultiple = false;
		String report = "";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			ArrayList<String> report_array = new ArrayList<String>();
			String root = Environment.getExternalStorageDirectory().getPath();
			File folder = new File(root + "/gc_plugin");
			// Creates the folder if it is absent, so the listing below runs on an existing
			// directory.
			folder.mkdirs();
			File[] files = folder.listFiles(new GCPluginFileFilter());
			ArrayList<PluginInfo> info_array = new ArrayList<PluginInfo>();
			for (File f : files) {
				PluginInfo info;
				try {
					info = LoadFile(f);

					info.FileName = f.getName();
					// Single-contact loading skips plugins flagged Multiple; only
					// LoadMultiplePlugin offers them.
					if (!info.Multiple) {
						info_array.add(info);
					}
				} catch (IOException e) {
					// LoadFile throws IOException both for a wrong header and for a truncated
					// file, because DataInputStream signals the end of the stream with
					// EOFException. Either way, the file is listed as bad.
					Log.e("LoadPlugIn", "The file format of " + f.getName()
							+ " is not correct");
					report_array.add(f.getName());
				}
			}

			int size = info_array.size();

			PluginInfo = new PluginInfo[size];
			info_array.toArray(PluginInfo);

			Titles = new String[size + 1];
			Descs = new String[size + 1];
			Icons = new Drawable[size + 1];

			for (int i = 0; i < size; i++) {
				Titles[i] = PluginInfo[i].DisplayTitle;
				Descs[i] = PluginInfo[i].Description;

				try {
					// The icon comes from the installed app named by PackageName; if that package
					// is not installed, the generic info drawable is used instead.
					PluginInfo[i].Icon = pk
							.getApplicationIcon(PluginInfo[i].PackageName);
				} catch (PackageManager.NameNotFoundException e) {
					PluginInfo[i].Icon = context.getResources().getDrawable(
							R.drawable.btn_info);
					e.printStackTrace();
				}
				Icons[i] = PluginInfo[i].Icon;
			}
			// The extra slot at index size is the Info row. With two valid plugins, Titles has
			// length 3 and Titles[2] holds the info title.
			Titles[size] = context.getString(R.string.info);
			Descs[size] = context.getString(R.string.info_desc);
			Icons[size] = context.getResources()
					.getDrawable(R.drawable.btn_info);

			if (report_array.size() != 0) {
				// The report is the incorrect_format text and a newline, then one tab-indented
				// line per bad file; two bad files give three lines.
				report = context.getString(R.string.incorrect_format) + "\n";
				for (String s : report_array) {
					report += "\t " + s + "\n";
					// Remove the .gcp
					File file = new File(root + "/gc_plugin/" + s);
					// Each bad file is deleted once its name has been added to the report.
					file.delete();
				}
			} else {
				report = null;
			}
		} else {
			LoadDefault(context);
			report = context.getString(R.string.insert_sdcard);
		}
		return report;
	}

	/**
	 * Follows the same steps as LoadPlugin, except that plugins flagged Multiple are kept too, so
	 * this list holds every valid file.
	 */
	public static String LoadMultiplePlugin(Context context, PackageManager pk) {
		IsMultiple = true;
		String report = "";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			ArrayList<String> report_array = new ArrayList<String>();
			String root = Environment.getExternalStorageDirectory().getPath();
			File folder = new File(root + "/gc_plugin");
			folder.mkdirs();
			File[] files = folder.listFiles(new GCPluginFileFilter());
			ArrayList<PluginInfo> info_array = new ArrayList<PluginInfo>();
			for (File f : files) {
				PluginInfo info;
				try {
					info = LoadFile(f);

					info.FileName = f.getName();
					info_array.add(info);
				} catch (IOException e) {
					Log.e("LoadPlugIn", "The file format of " + f.getName()
							+ " is not correct");
					report_array.add(f.getName());
				}
			}

			int size = info_array.size();

			PluginInfo = new PluginInfo[size];
			info_array.toArray(PluginInfo);

			Titles = new String[size + 1];
			Descs = new String[size + 1];
			Icons = new Drawable[size + 1];

			for (int i = 0; i < size; i++) {
				Titles[i] = PluginInfo[i].DisplayTitle;
				Descs[i] = PluginInfo[i].Description;

				try {
					PluginInfo[i].Icon = pk
							.getApplicationIcon(PluginInfo[i].PackageName);
				} catch (PackageManager.NameNotFoundException e) {
					PluginInfo[i].Icon = context.getResources().getDrawable(
							R.drawable.btn_info);
					e.printStackTrace();
				}
				Icons[i] = PluginInfo[i].Icon;
			}
			Titles[size] = context.getString(R.string.info);
			Descs[size] = context.getString(R.string.info_desc);
			Icons[size] = context.getResources()
					.getDrawable(R.drawable.btn_info);

			if (report_array.size() != 0) {
				report = context.getString(R.string.incorrect_format) + "\n";
				for (String s : report_array) {
					report += "\t " + s + "\n";
					// Remove the .gcp
					File file = new File(root + "/gc_plugin/" + s);
					file.delete();
				}
			} else {
				report = null;
			}
		} else {
			LoadDefault(context);
			report = context.getString(R.string.insert_sdcard);
		}
		return report;
	}

	/**
	 * Leaves only the Info entry in Titles, Descs and Icons. PluginInfo is not touched, but the
	 * listeners reach it only for positions before the last row, and here the Info row is the only
	 * row.
	 */
	static void LoadDefault(Context context) {
		Titles = new String[] { context.getString(R.string.info) };
		Descs = new String[] { context.getString(R.string.info_desc) };
		Icons = new Drawable[] { context.getResources().getDrawable(
				R.drawable.btn_info) };
	}

	/**
	 * Expected layout, read with DataInputStream: a modified-UTF-8 string equal to
	 * GroupContactPlugin, then package name, class name, display title and description as further
	 * strings, then one boolean byte for Multiple. Each string is a two-byte length followed by
	 * its bytes.
	 */
	static PluginInfo LoadFile(File f) throws IOException {
		FileInputStream fin = new FileInputStream(f);

		DataInputStream in = new DataInputStream(fin);

		try {
			if (in.readUTF().equals("GroupContactPlugin")) {
				PluginInfo info = new PluginInfo();
				info.PackageName = in.readUTF();
				info.ClassName = in.readUTF();
				info.DisplayTitle = in.readUTF();
				info.Description = in.readUTF();
				info.Multiple = in.readBoolean();
				return info;
			} else {
				throw new IOException();
			}
		} finally {
			// Closing both streams in finally runs whether parsing returns or throws.
			in.close();
			fin.close();
		}
	}

	public static AdapterView.OnItemClickListener ClickListener(final ContactItem item,
			final CAppHandler handler) {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long arg3) {
				// The last position is the Info row that the loader appends. For example, with a
				// count of 3, pos 2 shows info and pos 0 opens PluginInfo[0].
				if (pos == parent.getCount() - 1)
					handler.ShowPluginInfo();
				else {
					// The contact is stored on the shared PluginInfo entry before the entry is
					// passed on, so the entry carries the most recently chosen contact.
					PluginInfo[pos].Contact = item;
					handler.ShowPlugin(PluginInfo[pos]);
				}
			}
		};
	}

	public static AdapterView.OnItemLongClickListener LongClickListener(
			final ContactItem item, final CAppHandler handler) {

		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				// Long-pressing a plugin row asks the handler to delete that plugin, while the
				// Info row shows info instead; returning true marks the press as handled.
				if (pos != parent.getCount() - 1)
					handler.DeletePlugin(PluginCApp.PluginInfo[pos]);
				else
					handler.ShowPluginInfo();

				return true;
			}
		};
	}

	public static AdapterView.OnItemClickListener ClickListener(final ContactItem[] item,
			final CAppHandler handler) {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long arg3) {
				if (pos == parent.getCount() - 1)
					handler.ShowPluginInfo();
				else {
					// Stores the selected contacts on the shared entry and opens it through the
					// multi-contact path.
					PluginInfo[pos].Contacts = item;
					handler.ShowMultiPlugin(PluginInfo[pos]);
				}
			}
		};
	}

	public static AdapterView.OnItemLongClickListener LongClickListener(
			final ContactItem[] item, final CAppHandler handler) {

		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				if (pos == parent.getCount() - 1)
					handler.ShowPluginInfo();
				else
					handler.DeletePlugin(PluginInfo[pos]);
				return true;
			}
		};
	}

	/**
	 * Filled from a .gcp file by LoadFile, then completed by the loader with FileName and Icon,
	 * and by the click listeners with Contact or Contacts.
	 */
	public static class PluginInfo {
		public Drawable Icon;
		public String DisplayTitle;
		public String Description;
		public String PackageName;
		public String ClassName;
		public String FileName;
		public ContactItem Contact;
		public ContactItem[] Contacts;
		public boolean Multiple;
	}
}
