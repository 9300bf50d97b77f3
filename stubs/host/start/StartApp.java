package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.brivonia.MainTabActivity;
import com.brivonia.R;
import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupViewAdapter_Version2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import phone.PhoneProviders;

/**
 * The start, the host's part (not the app's): loads the phone stand-in with its sample file,
 * launches MainTabActivity under Robolectric, writes a PNG of the window to target/start.png and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		PhoneProviders.install();
		PhoneProviders.loadSample(RuntimeEnvironment.getApplication(), new File("stubs/host/phone/sample.txt"));
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GroupViewAdapter_Version2 adapter = (GroupViewAdapter_Version2) ((GridView) activity
				.findViewById(R.id.GroupViewContainer)).getAdapter();
		// The groups and their members load on the app's own threads; run what they post until
		// no cell is still loading.
		long end = System.currentTimeMillis() + 20000;
		while (!Loaded(adapter) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Title: " + MainTabActivity.Title.getText());
		Map<String, StringBuilder> groups = new LinkedHashMap<String, StringBuilder>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ContactItem item = (ContactItem) adapter.getItem(i);
			if (item.GetType() == ContactItem.ITEM_GROUP)
				groups.put(item.GetName() + " (" + item.GetGroupInfo().MemberCount + ")", new StringBuilder());
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			ContactItem item = (ContactItem) adapter.getItem(i);
			if (item.GetType() == ContactItem.ITEM_CONTACT && item.GetId() > 0) {
				StringBuilder members = groups.get(item.GetGroupInfo().Name + " (" + item.GetGroupInfo().MemberCount + ")");
				members.append(members.length() == 0 ? "" : ", ").append(item.GetName())
						.append(item.GetContactInfo().IsPinned ? " [pinned]" : "");
			}
		}
		for (Map.Entry<String, StringBuilder> g : groups.entrySet())
			System.out.println("Group " + g.getKey() + ": " + g.getValue());
		System.out.println("Window: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	public static boolean Loaded(GroupViewAdapter_Version2 adapter) {
		if (adapter == null || adapter.GetGroups() == null)
			return false;
		// A cell still loading has id -3 (so has the SIM group, which is no member cell).
		for (int i = 0; i < adapter.getCount(); i++)
			if (((ContactItem) adapter.getItem(i)).GetType() == ContactItem.ITEM_CONTACT && ((ContactItem) adapter.getItem(i)).GetId() == -3)
				return false;
		return true;
	}
}
