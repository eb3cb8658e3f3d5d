/*
 * Turns skin files into drawables for a theme. It decodes bitmaps with density scaling and caches
 * them in VolleyLoader by path, walks a selector XML to build a StateListDrawable from per-state
 * images, and wraps bitmaps that carry a nine-patch chunk in a NinePatchDrawable. The owning
 * AbsTheme supplies resource file names and nine-patch detection, and the constructor fills
 * stateMap before any selector is parsed.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dj.cihuai.skin.NinePatchChunk;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;

class ThemeParser {
    private static final String       ATTR_DRAWABLE  = "drawable";
    private Context                   context;
    /**
     * Maps selector attribute names to android.R.attr state ids; it is only looked up by name.
     */
    private LinkedHashMap<String, Integer> stateMap;
    private AbsTheme                  theme;

    protected ThemeParser(Context context, AbsTheme theme) {
        this.context = context;
        this.theme = theme;
        initStateMap();
    }

    /**
     * 取出资源引用中 "@" 或 "/" 之后的部分
     */
    private String extractResName(String attr) {
        if (attr.startsWith("@")) {
            return attr.substring(1, attr.length());
        }
        if ((attr == null) || attr.equals("")) {
            return attr;
        }
        String[] splits = attr.split("/");
        if (splits.length >= 2) {
            attr = splits[1];
        }
        return attr;
    }

    private void initStateMap() {
        stateMap = new LinkedHashMap<String, Integer>();
        stateMap.put("state_pressed", android.R.attr.state_pressed);
        stateMap.put("state_enabled", android.R.attr.state_enabled);
        stateMap.put("state_focused", android.R.attr.state_focused);
        stateMap.put("state_selected", android.R.attr.state_selected);
        stateMap.put("state_window_focused", android.R.attr.state_window_focused);
        stateMap.put("state_checked", android.R.attr.state_checked);
    }

    /**
     * 获取图片
     */
    protected Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 240;
        options.inTargetDensity = (int) (context.getResources().getDisplayMetrics().density * 160);
        options.inScaled = true;
        Bitmap bmp = null;
        // A cached bitmap for the same path is reused; on a miss the decoded result is stored so
        // later calls skip decoding.
        if (VolleyLoader.getInstance().isCached(path) == true) {
            bmp = VolleyLoader.getInstance().get(path, 0, 0);
        } else {
            bmp = BM.decode(path, options);
            VolleyLoader.getInstance().addCache(path, bmp);
        }
        return bmp;
    }

    protected Bitmap loadBitmapByPath(String path) {
        return null;
    }

    public void release() {

    }

    protected StateListDrawable buildStateListDrawable(XmlResourceParser parser, String path) {
        // A trailing slash is ensured so that the directory and the resource file name join into
        // one path.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        StateListDrawable stateListDrawable = null;

        try {
            // Walks every pull-parser event until the end of the document, acting only on start
            // tags named item, compared case-insensitively.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("item")) {
                        int attrCount = parser.getAttributeCount();
                        int[] attrs = new int[attrCount - 1];

                        for (int i = 0; i < attrCount; i++) {
                            String attrName = parser.getAttributeName(i);
                            // Attributes that are not in stateMap leave their slot at 0.
                            if (stateMap.containsKey(attrName)) {
                                attrs[i] = stateMap.get(attrName);
                            }

                            if (attrName.equalsIgnoreCase(ATTR_DRAWABLE)) {
                                // The drawable attribute is read from the android namespace and
                                // must hold a numeric id after extractResName; otherwise parseInt
                                // throws and the whole method returns null.
                                int drawablerid = Integer.parseInt(extractResName(parser.getAttributeValue("http://schemas.android.com/apk/res/android", ATTR_DRAWABLE)));
                                Bitmap bmp = loadBitmapByPath(path + theme.resPath(drawablerid));
                                if (null != bmp) {
                                    Drawable newDrawable = theme.is9PathDrawble(drawablerid) ? toNinePatchDrawable(bmp)
                                            : new BitmapDrawable(bmp);
                                    if (null == stateListDrawable) {
                                        // Created only once a state's image loads, so the result
                                        // is null when no item yields a bitmap.
                                        stateListDrawable = new StateListDrawable();
                                    }

                                    stateListDrawable.addState(attrs, newDrawable);
                                }
                            }
                        }
                    }
                }
                // Advancing on every iteration is what moves the loop toward END_DOCUMENT.
                parser.next();
            }
        } catch (Exception e) {
            // Any failure discards the states already added and returns null.
            e.printStackTrace();
            LOG.I("LOG", "===========State List Drawable===========");
            return null;
        }
        return stateListDrawable;
    }

    protected Drawable toNinePatchDrawable(Bitmap bitmap) {
        Drawable d = null;
        if (null == bitmap) {
            return null;
        }

        try {
            // The chunk is present only when the bitmap was decoded from a compiled nine-patch;
            // without a valid chunk the method returns null rather than a plain drawable.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (!NinePatch.isNinePatchChunk(chunk)) {
                return null;
            }
            NinePatchChunk c = NinePatchChunk.deserialize(chunk);
            // Padding comes from the deserialized chunk; the last argument is only the drawable's
            // source name.
            d = new NinePatchDrawable(bitmap, chunk, c.padding, "XML 9-patch");
        } catch (Exception e) {

            LOG.I("LOG", "====getNineDrawable error====");
        }
        return d;
    }
}
