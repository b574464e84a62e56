/*
 * Chat history adapter: each ChatDtos becomes one of three row types, a centred notice for itp "5"
 * or "7", otherwise a right or left bubble chosen by curcs, and inside a bubble only the text,
 * image or voice view matching itp is shown. Text is turned once into spans that swap known emoji
 * tags for images and cached by position in mTexts until setRcFlag(true) clears it. Images are
 * cached by src in mBitmaps, decoded from file on the UI thread or fetched through a shared Volley
 * queue, and mPlayingView marks the voice row being played.
 */
package com.norvevik.customer.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.norvevik.customer.R;
import com.norvevik.customer.activity.ZoomImageActivity;
import com.norvevik.customer.bean.accepted.ChatDtos;
import com.norvevik.customer.manager.MediaManager;
import com.norvevik.customer.utils.ExpressionUtils;
import com.norvevik.customer.utils.SpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录: 客服自己的消息(curcs 1)在右, 访客的在左, 推送评价的提示居中
 * itp: "0" 文字(含表情), "1" 图片, "3" 语音, "5" 推送的评价, "7" 推送评价的提示
 */
public class ChatAdapter extends BaseAdapter {
    private static final int TYPE_VISITOR = 0;
    private static final int TYPE_MINE = 1;
    private static final int TYPE_NOTICE = 2;
    private static final int IMAGE_SIZE = 300; // 缩略图最大边长(像素)
    /**
     * Matches one bracketed tag with no brackets inside, such as "[微笑]"; an empty pair "[]" does
     * not match.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[[^\\[\\]]+\\]");
    /**
     * Static, so every adapter shares one queue; it is created lazily from the application context
     * in showImage.
     */
    private static RequestQueue sQueue;        // 下载网络图片

    private Context mContext;
    private String sessionId;
    private ArrayList<ChatDtos> mChatDtos = new ArrayList<ChatDtos>();
    private HashMap<String, String> mEmojiMap2 = ExpressionUtils.getExpressionMap2();
    private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    /**
     * Keyed by position, so an entry fits only while the same message stays at that position;
     * setRcFlag(true) clears it when the list is rebuilt from the server.
     */
    private SparseArray<CharSequence> mTexts = new SparseArray<CharSequence>(); // 已转换表情的文字, 按位置
    private View mPlayingView; // 正在播放的语音行

    public ChatAdapter(Context context, String sessionId) {
        this.mContext = context;
        this.sessionId = sessionId;
    }

    /**
     * 更新聊天记录, 之后对这个列表的增加调 notifyDataSetChanged 即可
     *
     * @param chatDtos
     */
    public void updateChat(ArrayList<ChatDtos> chatDtos) {
        // mTexts is not cleared here, so if positions now hold different messages, setRcFlag(true)
        // must follow.
        this.mChatDtos = chatDtos;
    }

    /**
     * true: 记录来自服务器(历史或推送), 已转换的文字作废重新转换; false: 本地新增, 保留
     *
     * @param rcFlag
     */
    public void setRcFlag(boolean rcFlag) {
        if (rcFlag) {
            mTexts.clear();
        }
    }

    @Override
    public int getCount() {
        return mChatDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ values getItemViewType returns; the ListView hands back
        // recycled views only within one type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ChatDtos chatDtos = mChatDtos.get(position);
        if ("5".equals(chatDtos.getItp()) || "7".equals(chatDtos.getItp())) {
            return TYPE_NOTICE;
        }
        return chatDtos.getCurcs() == 1 ? TYPE_MINE : TYPE_VISITOR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            int layout = type == TYPE_NOTICE ? R.layout.item_chat_notice
                    : type == TYPE_MINE ? R.layout.item_chat_right : R.layout.item_chat_left;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
            // Each layout has only some of these ids, so the holder's other fields stay null; the
            // type checks below keep each row from touching them.
            holder.tv_chat_notice = (TextView) convertView.findViewById(R.id.tv_chat_notice);
            holder.tv_chat_name = (TextView) convertView.findViewById(R.id.tv_chat_name);
            holder.tv_chat_text = (TextView) convertView.findViewById(R.id.tv_chat_text);
            holder.iv_chat_image = (ImageView) convertView.findViewById(R.id.iv_chat_image);
            holder.tv_chat_voice = (TextView) convertView.findViewById(R.id.tv_chat_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatDtos chatDtos = mChatDtos.get(position);
        // Notice rows return early: itp "5" shows a fixed text, itp "7" shows the message's wds.
        if (type == TYPE_NOTICE) {
            holder.tv_chat_notice.setText("5".equals(chatDtos.getItp()) ? "您推送了一个评价" : chatDtos.getWds());
            return convertView;
        }
        if (type == TYPE_VISITOR) {
            holder.tv_chat_name.setText(SpTools.getString(mContext, sessionId + "name", ""));
        }
        // All three are hidden first, because a recycled row may still show another kind of
        // content.
        holder.tv_chat_text.setVisibility(View.GONE);
        holder.iv_chat_image.setVisibility(View.GONE);
        holder.tv_chat_voice.setVisibility(View.GONE);
        if ("1".equals(chatDtos.getItp())) {
            holder.iv_chat_image.setVisibility(View.VISIBLE);
            showImage(holder.iv_chat_image, chatDtos.getSrc());
            // A new listener is set on every bind, so a recycled row opens the image of the
            // message it now shows.
            holder.iv_chat_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ZoomImageActivity.class);
                    intent.putExtra("zoom", chatDtos.getSrc());
                    mContext.startActivity(intent);
                }
            });
        } else if ("3".equals(chatDtos.getItp())) {
            holder.tv_chat_voice.setVisibility(View.VISIBLE);
            holder.tv_chat_voice.setText(chatDtos.getWds() + "″");
            holder.tv_chat_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only the highlight of the previous voice is cleared here; whether its sound
                    // stops is up to MediaManager.playSound.
                    if (mPlayingView != null) {
                        mPlayingView.setSelected(false); // 被打断的语音
                    }
                    mPlayingView = v;
                    v.setSelected(true); // 播放中
                    MediaManager.playSound(chatDtos.getSrc(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            v.setSelected(false);
                        }
                    });
                }
            });
        } else {
            holder.tv_chat_text.setVisibility(View.VISIBLE);
            holder.tv_chat_text.setText(getText(position, chatDtos.getWds()));
        }
        return convertView;
    }

    /**
     * 文字里的表情文字(如 "[微笑]")显示为表情图片
     */
    private CharSequence getText(int position, String wds) {
        CharSequence text = mTexts.get(position);
        if (text == null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(wds == null ? "" : wds);
            // Offsets come from a fixed copy of the text, so they line up with builder only while
            // each replacement from addFace has the same length as the tag it replaces.
            Matcher matcher = EMOJI.matcher(builder.toString());
            while (matcher.find()) {
                String name = mEmojiMap2.get(matcher.group());
                if (name != null) {
                    int imgId = mContext.getResources().getIdentifier(name, "mipmap", mContext.getPackageName());
                    builder.replace(matcher.start(), matcher.end(), ExpressionUtils.addFace(mContext, imgId, matcher.group()));
                }
            }
            text = builder;
            mTexts.put(position, text);
        }
        return text;
    }

    /**
     * 显示图片: 本地路径直接解码, 网址用Volley在后台下载
     */
    private void showImage(final ImageView imageView, final String src) {
        // The tag records which src this view wants now; a download that ends later checks it so a
        // recycled view does not show another row's image.
        imageView.setTag(src);
        Bitmap bitmap = mBitmaps.get(src);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (src.startsWith("http")) {
            imageView.setImageDrawable(null);
            if (sQueue == null) {
                sQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            }
            // Volley calls onResponse on the main thread, so the bitmap is cached and set there;
            // with a null error listener a failed download leaves the view blank.
            sQueue.add(new ImageRequest(src, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    mBitmaps.put(src, response);
                    if (src.equals(imageView.getTag())) {
                        imageView.setImageBitmap(response);
                    }
                }
            }, IMAGE_SIZE, IMAGE_SIZE, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            // The sample size is the longer side divided by IMAGE_SIZE, at least 1. Example: a
            // 1200x900 file gives 1200 / 300 = 4, decoding about 300x225.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / IMAGE_SIZE);
            options.inJustDecodeBounds = false;
            // An undecodable file returns null here; null is stored, so mBitmaps.get misses and
            // the next bind decodes the file again.
            bitmap = BitmapFactory.decodeFile(src, options);
            mBitmaps.put(src, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    class ViewHolder {
        TextView tv_chat_notice;  // 提示行
        TextView tv_chat_name;    // 访客名
        TextView tv_chat_text;    // 文字
        ImageView iv_chat_image;  // 图片
        TextView tv_chat_voice;   // 语音秒数
    }
}
