/*
 * Builds the emoji tables from one array of 36 bracketed texts, where index i pairs a text with
 * the drawable name emoji_01 to emoji_36. getExpressionList lays the names out as a single grid
 * page, getExpressionMap and getExpressionMap2 give the two lookup directions, and addFace turns a
 * text into a span that shows a drawable in its place.
 */
package com.norvevik.customer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表情: 图片名(mipmap) 和 发送的文字(如 "[微笑]")
 */
public class ExpressionUtils {

    /**
     * 每页 8 列 5 行, 36 个表情, 36~38 空白, 39 删除
     */
    private static final int PAGE_SIZE = 40;
    public static final String DELETE = "emoji_delete";

    private static final String[] TEXTS = new String[]{
            "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]",
            "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]",
            "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]",
            "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]"};

    /**
     * 第 i 个表情的图片名, 如 emoji_01
     */
    private static String name(int i) {
        // Pads to two digits: i = 0 gives emoji_01, i = 8 gives emoji_09 and i = 9 gives emoji_10.
        return "emoji_" + (i < 9 ? "0" : "") + (i + 1);
    }

    /**
     * 表情的分页(现只一页), 每页是格子里的图片名, 空白格为 ""
     *
     * @return
     */
    public static ArrayList<ArrayList<String>> getExpressionList() {
        ArrayList<ArrayList<String>> pages = new ArrayList<ArrayList<String>>();
        ArrayList<String> page = new ArrayList<String>();
        for (int i = 0; i < TEXTS.length; i++) {
            page.add(name(i));
        }
        // Pads with "" up to 39 entries so DELETE lands at index 39, the last cell of a 40-cell
        // page; with 36 emoji this adds three blanks.
        while (page.size() < PAGE_SIZE - 1) { // 空白格
            page.add("");
        }
        page.add(DELETE);
        pages.add(page);
        return pages;
    }

    /**
     * 图片名 -> 文字
     *
     * @return
     */
    public static HashMap<String, String> getExpressionMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < TEXTS.length; i++) {
            map.put(name(i), TEXTS[i]);
        }
        return map;
    }

    /**
     * 文字 -> 图片名
     *
     * @return
     */
    public static HashMap<String, String> getExpressionMap2() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < TEXTS.length; i++) {
            map.put(TEXTS[i], name(i));
        }
        return map;
    }

    /**
     * 把文字整体显示为表情图片
     *
     * @param context
     * @param imgId           表情图片
     * @param spannableString 表情文字
     * @return
     */
    public static SpannableString addFace(Context context, int imgId, String spannableString) {
        Drawable drawable = context.getResources().getDrawable(imgId);
        // 24 dp in pixels, e.g. 48 px at density 2.0; the image is drawn square whatever its own
        // size.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        SpannableString spannable = new SpannableString(spannableString);
        // The span covers the whole string, so the text shows as one image aligned to the bottom
        // of the line.
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
