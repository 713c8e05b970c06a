/*
 * Builds home-screen shortcuts through the launcher INSTALL_SHORTCUT broadcast, either for one
 * media item or for the app itself. The media path loads a poster bitmap, scales it to a
 * device-dependent square, masks it to rounded corners with a badge overlay, and falls back to a
 * bundled icon resource when no bitmap results. The app path first resolves a launcher
 * content-provider authority by scanning installed packages and caches it in a static field. It
 * then queries that launcher's favorites table by app label and broadcasts from a background
 * thread only when no match is found. Meizu/Flyme devices get their own icon sizes and, on one
 * display build, a toast instead of a shortcut.
 */
package com.obrilor.kuaikan.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.kuaikan.activity.KKStartActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSString;

import java.util.List;

public class ShortCutHelper {
    private final static String TAG = "ShortCutHelper";
    /**
     * Launcher provider authority cached across calls; empty means not yet resolved or reset after
     * a failed scan, so the next hasShortcut call scans packages again.
     */
    private static String mAuthority = "";

    public static void createMediaShortCut(Context cx,
            FSMediaEntity entity) {
        if (cx == null || entity == null)
            return;

        // On the matched Meizu build a toast has already been shown, so no shortcut is created.
        if (toastTipForMX2(cx))
            return;

        // Both values are required: the name labels the shortcut and the id is handed to
        // KKStartActivity as "mId" to open this item.
        if (TextUtils.isEmpty(entity.getName()) || TextUtils.isEmpty(entity.getId()))
            return;

        Intent shortCutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
        // Asks the launcher not to add a second shortcut with the same name.
        shortCutIntent.putExtra("duplicate", false);
        Intent targetIntent = new Intent();
        targetIntent.setClassName(cx, KKStartActivity.class.getName());
        targetIntent.setAction("android.intent.action.MAIN");
        targetIntent.putExtra("mId", entity.getId());
        // CLEAR_TOP means that if KKStartActivity is already in the task, the activities above it
        // are closed instead of a new instance being stacked on top.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        targetIntent.putExtra("entryType", FSEntryType.shortcut);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        Bitmap original = getShortCutIcon(cx, entity.getPoster());
        Bitmap bm = drawToRoundCornerBitmap(cx, original);
        // Only a separate scaled copy is freed here; both bitmaps are null when the loader had no
        // poster.
        if (original != null && original != bm) {
            original.recycle();
        }
        // A null icon means no poster bitmap was available, so the bundled default drawable is
        // sent by resource instead.
        if (bm != null) {
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
        } else {
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                    .fromContext(cx, R.drawable.icon_shortcut_default);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    iconRes);
        }
        cx.sendBroadcast(shortCutIntent);
    }

    /**
     * Returns the loader's bitmap for the poster url scaled to a square of the dimension-resource
     * size, or null when the loader has none. A 540x960 screen forces 72 px and Meizu/Flyme
     * devices 80 px, overriding the resource; for example, a 300x400 poster on a 540x960 screen
     * becomes 72x72 and does not keep its aspect ratio.
     */
    private static Bitmap getShortCutIcon(Context cx, String url) {

        Bitmap result = null;
        int bmpWidth = (int) cx.getResources().getDimension(
                R.dimen.mediainfo_shortcut_bitmap_size);
        Bitmap bitmap = FSImageLoader.getShortCutBmp(url);

        if (FSMediaScreen.mWidth == 540 && FSMediaScreen.mHeight == 960) {
            bmpWidth = 72;
        } else if (Build.MANUFACTURER.contains("Meizu")
                || Build.HOST.contains("Flyme-Mz")) {
            bmpWidth = 80;
        }

        if (bitmap != null) {
            result = Bitmap.createScaledBitmap(bitmap, bmpWidth, bmpWidth,
                    true);
        }
        return result;
    }

    /**
     * Masks the input to rounded corners and overlays the kuaikan badge, returning a new bitmap of
     * the same size, or null for null input. The corner radius comes from a dimension resource,
     * overridden to 4 px at 540x960 and 5 px on Meizu/Flyme, the same device cases that
     * getShortCutIcon uses.
     */
    private static Bitmap drawToRoundCornerBitmap(Context cx, Bitmap input) {
        Bitmap output = null;
        try {
            if (input != null) {
                // ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle
                // stay transparent.
                output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
                Bitmap badge = null;
                if (cx != null) {
                    badge = decodeResource(cx, R.drawable.kuaikan);
                }
                float roundPx = cx.getResources().getDimension(R.dimen.mediainfo_shortcut_corner_size);
                if (FSMediaScreen.mWidth == 540 && FSMediaScreen.mHeight == 960) {
                    roundPx = 4;
                } else if (Build.MANUFACTURER.contains("Meizu")
                        || Build.HOST.contains("Flyme-Mz")) {
                    roundPx = 5;
                }
                Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
                final RectF rectF = new RectF(rect);

                paint.setAntiAlias(true);
                // First fills an opaque rounded rectangle that acts as the alpha mask for the next
                // two draws.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps input pixels only where the mask is opaque, which cuts off the
                // corners.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(input, null, rect, paint);

                // SRC_ATOP draws the badge, stretched to the full rect, only over pixels already
                // painted, so it stays inside the rounded shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawBitmap(badge, null, rect, paint);
                // The badge was decoded in this method, so it is freed here once drawn.
                badge.recycle();
            }
        } catch (Exception e) {
            // Assigning the input here means the caller must not recycle the original when it is
            // the returned icon.
            output = input;
        }
        return output;
    }

    /**
     * Decodes the resource's raw stream as RGB_565, which has no alpha channel and takes half the
     * memory of ARGB_8888; the full image is decoded because bounds-only mode is off.
     */
    public static Bitmap decodeResource(Context cx, int res) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeStream(cx.getResources()
                .openRawResource(res), null, o);
        return b;
    }

    /**
     * Returns true, after showing a not-supported toast, only when the manufacturer or build host
     * marks a Meizu/Flyme device and the display id contains "2.4.1".
     */
    private static boolean toastTipForMX2(Context cx) {

        boolean result = false;
        if ((Build.MANUFACTURER.contains("Meizu") || Build.HOST
                .contains("Flyme-Mz"))
                && Build.DISPLAY.contains("2.4.1")) {
            Toast.makeText(cx, R.string.shortcut_not_support_tip,
                    Toast.LENGTH_SHORT).show();
            result = true;
        }

        return result;

    }

    /**
     * 创建桌面应用快捷方式
     * 
     * @param context
     */
    public static void createAppShortcut(final Context context) {
        // The existence check, including the package scan and provider query, runs on the calling
        // thread; only the broadcast moves to a worker thread.
        if (!hasShortcut(context)){
            new Thread() {
                @Override
                public void run() {
                    createNormalAppShortCut(context);
                }
            }.start();
        }
    }

    /**
     * 判断是否已经创建快捷方式
     * 
     * @param context
     */
    private static boolean hasShortcut(Context context) {
        // The authority must be resolved first because the query builds its URI from mAuthority.
        getAuthorityFromPermission(context);
        return queryDBToFindShortcut(context);
    }

    private static void getAuthorityFromPermission(Context context) {
        try {
            // Once an authority has been found, later calls skip the scan.
            if (TextUtils.isEmpty(mAuthority)) {
                // 通过和launcher的交互， 枚举查询所有
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(
                        PackageManager.GET_PROVIDERS);
                if (packs != null) {
                    for (PackageInfo pack : packs) {
                        ProviderInfo[] providers = pack.providers;
                        if (providers != null) {
                            // The loop does not stop at a match, so when several providers qualify
                            // the last one scanned wins, and a loose match can overwrite an exact
                            // one found earlier.
                            for (ProviderInfo provider : providers) {
                                String readPermission = provider.readPermission;
    
                                // 查找固定格式的permission
                                if (readPermission != null
                                        && "com.android.launcher.permission.READ_SETTINGS"
                                                .equals(readPermission)) {
                                    mAuthority = provider.authority;
                                }
    
                                // 如果上面的办法没找到，则看含义来查找
                                else if (readPermission != null
                                        && readPermission.contains("READ_SETTINGS")
                                        && readPermission.contains("launcher")) {
                                    mAuthority = provider.authority;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
            // Clearing the cache makes the next call retry the scan.
            mAuthority = "";
        }

    }

    /**
     * Looks in the launcher favorites table for a row whose title equals this app's label. A
     * missing authority or an exception also returns true, so in those cases createAppShortcut
     * creates no shortcut.
     */
    private static boolean queryDBToFindShortcut(Context context) {
        boolean hasShortcut = false;
        Cursor c = null;
        try {
            PackageManager pm = context.getPackageManager();
            String libName = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();

            if (!StringUtils.isEmpty(mAuthority)) {
                Uri contentUri = Uri.parse("content://" + mAuthority + "/favorites?notify=true");
                ContentResolver resolver = context.getContentResolver();
                String[] projection = new String[] {
                        "_id", "title", "iconResource"
                };
                String primaryARG = "title=?";
                String[] secondaryARG = new String[] {
                    libName
                };

                c = resolver.query(contentUri, projection, primaryARG, secondaryARG, null);
                // A null cursor or zero rows means no shortcut carries this title.
                if ((c != null) && (c.getCount() > 0)) {
                    hasShortcut = true;
                }
            } else {
                hasShortcut = true;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
            hasShortcut = true;
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return hasShortcut;
    }

    /**
     * 创建快捷方式
     * 
     * @param context
     */
    private static void createNormalAppShortCut(Context context) {
        Intent shortcutintent;
        try {
            shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent.putExtra("duplicate", false);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    context.getString(com.obrilor.p2p.R.string.app_name));
            // The label and icon come from the com.obrilor.p2p and com.obrilor.fwidget R classes
            // rather than this module's R.
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    context.getApplicationContext(),
                    com.obrilor.fwidget.R.drawable.icon);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            Intent enterIntent = new Intent(context.getApplicationContext(),
                    KKStartActivity.class);

            enterIntent.setAction(Intent.ACTION_MAIN);
            // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start KKStartActivity the same
            // way the app's launcher entry does.
            enterIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, enterIntent);

            // 发送广播
            context.sendBroadcast(shortcutintent);
        } catch (Exception e) {
            // Failures are only logged; the caller runs this on a background thread and gets no
            // result back.
            FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
        }
    }

    /**
     * Returns whether a launcher favorite is titled mName, defaulting to true, so a null context
     * or empty name reports a shortcut as present. The authority is chosen by API level, launcher
     * below SDK 8 and launcher2 from 8 on, not taken from the cached mAuthority.
     */
    public static boolean hasMediaShortcut(Context cx, String mName) {
        boolean bFound = true;

        if (cx == null || TextUtils.isEmpty(mName)) {
            return true;
        }

        String url = null;
        if (android.os.Build.VERSION.SDK_INT < 8) {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        Uri CONTENT_URI = Uri.parse(url);
        Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[] {
                    mName
                }, null);

        // No cursor or no rows counts as not found.
        if (c == null || c.getCount() <= 0) {
            bFound = false;
        }
        if (c != null) {
            c.close();
        }
        return bFound;
    }

    public static void delShortcut(Context cx, String title, String id) {
        return;
    }
}
