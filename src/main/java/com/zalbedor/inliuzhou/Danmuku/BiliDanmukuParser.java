/*
 * Turns a comment XML stream into a Danmakus list. The p attribute of every d element is split on
 * commas, and its first four fields set the item's time, type, size and colour; the element text
 * becomes the item text. A bad number skips only that element, any other failure stops the loop
 * but keeps the items already added, and the stream is always closed.
 */
package com.zalbedor.inliuzhou.Danmuku;

import android.graphics.Color;

import com.zalbedor.inliuzhou.Utils.LogUtils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Parser for comment files in the Bilibili XML format, read through the "bili" loader
 * (DanmakuLoaderFactory.TAG_BILI), whose data source hands out an InputStream:
 * <pre>
 * &lt;i&gt;
 *   &lt;d p="12.5,1,25,16777215,..."&gt;text&lt;/d&gt;   p = time (s), type, font size, colour (decimal RGB), ...
 * &lt;/i&gt;
 * </pre>
 * Each &lt;d&gt; becomes one item (types the renderer does not draw are skipped); items keep the
 * file order in their index. Bad or missing data gives an empty list.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
            return result;
        }
        InputStream stream = (InputStream) mDataSource.data();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            NodeList nodes = doc.getDocumentElement().getElementsByTagName("d");
            // Items come from the context's factory when a context is set, and otherwise from a
            // new one.
            DanmakuFactory factory = mContext != null ? mContext.mDanmakuFactory : new DanmakuFactory();
            float density = getDisplayer().getDensity();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                String[] values = node.getAttribute("p").split(",");
                // Four fields are needed because indices 0 to 3 are read below.
                if (values.length < 4) {
                    continue;
                }
                try {
                    BaseDanmaku item = factory.createDanmaku(Integer.parseInt(values[1].trim()));
                    // The factory returns null for a type it cannot make, and such elements are
                    // dropped.
                    if (item == null) {
                        continue;
                    }
                    // This is the element's position, so skipped elements leave gaps in the index
                    // numbers.
                    item.index = i;
                    // Converts seconds to milliseconds: 12.5 becomes 12500.
                    item.setTime((long) (Float.parseFloat(values[0].trim()) * 1000));
                    // Example: size 25 at density 2.0 gives 25 * 1.4 = 35.
                    item.textSize = Float.parseFloat(values[2].trim()) * (density - 0.6f);
                    // Forces full alpha: 16777215 becomes 0xFFFFFFFF, which is opaque white, and a
                    // value of 0 becomes Color.BLACK.
                    item.textColor = (int) (Long.parseLong(values[3].trim()) | 0xFF000000L);
                    // Black text gets a white shadow and any other colour gets a black one, so the
                    // outline stays visible.
                    item.textShadowColor = item.textColor == Color.BLACK ? Color.WHITE : Color.BLACK;
                    item.text = node.getTextContent();
                    result.addItem(item);
                } catch (NumberFormatException e) {
                    LogUtils.e("BiliDanmukuParser", "bad item p = " + node.getAttribute("p"));
                }
            }
        } catch (Exception e) {
            LogUtils.e("BiliDanmukuParser", "e = " + e);
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
