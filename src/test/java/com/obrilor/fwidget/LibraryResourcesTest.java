package com.obrilor.fwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSNoContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The committed library R classes carry fixed numbers that javac inlines, so the app's resource
 * table must give those names the same numbers (res/values/public.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryResourcesTest {

	@Test
	public void libraryNamesTheAppDefinesHaveTheCommittedNumbers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		int resolved = 0;
		Class<?>[] libraries = {R.class, com.obrilor.share.R.class, com.obrilor.p2p.R.class,
				com.obrilor.player.R.class, com.obrilor.updater.R.class};
		for (Class<?> lib : libraries) {
			for (Class<?> type : lib.getDeclaredClasses()) {
				if (type.getSimpleName().equals("styleable")) {
					continue;
				}
				for (Field f : type.getFields()) {
					if (f.getType() != int.class) {
						continue;
					}
					int id = res.getIdentifier(f.getName(), type.getSimpleName(), context.getPackageName());
					if (id != 0) {
						assertEquals(lib.getName() + "." + type.getSimpleName() + "." + f.getName(), f.getInt(null), id);
						resolved++;
					}
				}
			}
		}
		// 75 names the code uses, 3 enum ids, 6 names only the layouts use, counted once per library
		// R that declares them (app_name in all five, AppTheme in four)
		assertTrue("resolved " + resolved, resolved >= 91);
		assertEquals("Nothing here yet", res.getString(R.string.subscribeitemnull));
		assertNotNull(res.getDrawable(R.drawable.icon, null));
	}

	@Test
	public void noContentViewAppliesItsStyledAttributes() {
		Context context = RuntimeEnvironment.getApplication();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.default_text, "@string/check_retry")
				.addAttribute(R.attr.default_text_size, "20px")
				.addAttribute(R.attr.default_detail_text, "@string/subscribeitemnull")
				.addAttribute(R.attr.detail_text_visibility, "visible")
				.build();
		FSNoContentView view = new FSNoContentView(context, attrs);

		TextView text = (TextView) view.findViewById(R.id.default_text);
		assertEquals(context.getString(R.string.check_retry), text.getText().toString());
		assertEquals(20f, text.getTextSize(), 0.01f);
		TextView detail = (TextView) view.findViewById(R.id.default_detail_text);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(context.getString(R.string.subscribeitemnull), detail.getText().toString());
		assertNotNull(view.findViewById(R.id.default_image).getBackground());

		// without attributes the layout defaults stay: detail hidden, retry hidden until a net error
		FSNoContentView plain = new FSNoContentView(context);
		assertEquals(View.GONE, plain.findViewById(R.id.default_detail_text).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.default_retry).getVisibility());
		plain.showNetError();
		assertEquals(View.VISIBLE, plain.findViewById(R.id.default_retry).getVisibility());
		assertEquals(context.getString(R.string.check_retry),
				((TextView) plain.findViewById(R.id.default_text)).getText().toString());
	}
}
