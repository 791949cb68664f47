/*
 * Singleton that loads the emoji list, builds fixed-size pages for the picker and turns bracketed
 * codes in text into image spans. load reads lines of "file.ext,code" through FileUtil. Each line
 * fills the code to resource name map and, when a drawable with that name exists, the list of all
 * emojis. The list is then split into pages. load must run before replaceEmojis can match
 * anything. The collections are never cleared, so a second load appends to them.
 */
package com.zalneno.smw.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	private static EmojiManager instance;
	private Context context;
	/** 分页显示，每页显示个数 */
	private int pageSize = 20;

	/**
	 * 表情文本 对应 表情资源文件名
	 */
	private HashMap<String, String> emojiCodeToResName;

	/** 所有表情清单 */
	private List<EmojiItem> allEmojis;

	/** 分页后的表情清单 */
	public List<List<EmojiItem>> pages;

	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	private EmojiManager() {
		emojiCodeToResName = new HashMap<String, String>();
		allEmojis = new ArrayList<EmojiItem>();
		pages = new ArrayList<List<EmojiItem>>();
	}

	public SpannableString toSpannable(Context context, CharSequence text) {
		SpannableString ss = new SpannableString(text);
		replaceEmojis(context, ss);
		return ss;
	}

	public SpannableString replaceEmojis(Context context,
			SpannableString spannablestring) {
		// Matches a '[' followed by one or more characters other than ']' and then ']', for
		// example "[smile]".
		String regex = "\\[[^\\]]+\\]";

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		try {
			replaceMatches(context, spannablestring, pattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannablestring;
	}

	/**
	 * 构建一个表情图片的SPannable
	 * 
	 * @param context
	 * @param resourceId
	 * @param emojiCode
	 *            例如[表情] 或 [/微笑]
	 * @return
	 */
	public SpannableString buildImageSpan(Context context, int resourceId,
			String emojiCode) {
		// An empty code gives null. Otherwise the image span covers the whole code string, so the
		// text reads as the code while it displays as the picture.
		if (TextUtils.isEmpty(emojiCode)) {
			return null;
		}
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				resourceId);

		Bitmap scaledBitmap = null;
		// Every emoji bitmap is scaled to a 20dp square, whatever its source size.
		scaledBitmap = Bitmap.createScaledBitmap(image,
				KeyboardUtils.dpToPx(context, 20f), KeyboardUtils.dpToPx(context, 20f),
				true);

		EmojiImageSpan is = new EmojiImageSpan(context, scaledBitmap);
		SpannableString ss = new SpannableString(emojiCode);
		ss.setSpan(is, 0, emojiCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	/**
	 * Finds the first match at or after start whose code maps to an existing drawable and spans
	 * it. It then recurses from the end of that match and stops this loop. Each call scans again
	 * from position 0 and skips earlier matches. Example: "[a]x[b]" spans 0 to 3, then recurses
	 * with start 3 and spans 4 to 7. Since 7 equals the length, recursion stops. Codes with no
	 * mapping or no drawable are skipped.
	 */
	private void replaceMatches(Context context, SpannableString ss,
			Pattern pattern, int start) throws Exception {
		Matcher matcher = pattern.matcher(ss);
		while (matcher.find()) {
			String emojiCode = matcher.group();
			if (matcher.start() < start) {
				continue;
			}

			String resourceName = emojiCodeToResName.get(emojiCode);

			if (TextUtils.isEmpty(resourceName)) {
				continue;
			}
			int id = context.getResources().getIdentifier(resourceName,
					"drawable", context.getPackageName());
			if (id == 0) {
				continue;
			}

			Bitmap image = BitmapFactory.decodeResource(context.getResources(),
					id);
			Bitmap scaledBitmap = null;
			scaledBitmap = Bitmap.createScaledBitmap(image,
					KeyboardUtils.dpToPx(context, 20f),
					KeyboardUtils.dpToPx(context, 20f), true);

			EmojiImageSpan is = new EmojiImageSpan(context, scaledBitmap);
			int end = matcher.start() + emojiCode.length();
			ss.setSpan(is, matcher.start(), end,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			if (end < ss.length()) {
				replaceMatches(context, ss, pattern, end);
			}
			break;
		}
	}

	public void load(Context context) {

		List<String> emojiList = FileUtil.readEmojiList(context);

		parseEmojiList(emojiList, context);
	}

	private void parseEmojiList(List<String> emojiList, Context context) {
		// The context must be stored before paging, because buildPage uses it to look up the
		// delete icon.
		if (emojiList == null) {
			return;
		}
		this.context = context;
		Resources res = context.getResources();
		try {
			for (String emoji : emojiList) {
				// fields[0] is a file name whose extension is dropped at the last '.', and
				// fields[1] is the code. A line without a '.' or a comma throws. The catch below
				// then ends the remaining lines and the page build.
				String[] fields = emoji.split(",");
				String resName = fields[0].substring(0,
						fields[0].lastIndexOf("."));
				// The mapping is recorded even when no drawable exists. replaceMatches checks the
				// id again.
				emojiCodeToResName.put(fields[1], resName);
				int id = res.getIdentifier(resName, "drawable",
						context.getPackageName());

				if (id != 0) {
					EmojiItem item = new EmojiItem();
					item.setResId(id);
					item.setKey(fields[1]);
					item.setResName(resName);

					allEmojis.add(item);
				}
			}

			// Rounds up so that a partly filled last page is kept. 45 emojis give 3 pages;
			// 40 emojis give 2.
			int pageCount = (int) Math.ceil(allEmojis.size() / (double) pageSize);

			for (int i = 0; i < pageCount; i++) {
				pages.add(buildPage(i));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every page ends up holding pageSize + 1 items. Missing slots are filled with empty items,
	 * and the delete key goes last. Example: 45 emojis, page 2: start 40, end 60 clipped to 45,
	 * giving 5 emojis, 15 blanks and the delete key, 21 items in all.
	 */
	private List<EmojiItem> buildPage(int pageIndex) {
		int startIndex = pageIndex * pageSize;
		int endIndex = startIndex + pageSize;

		if (endIndex > allEmojis.size()) {
			endIndex = allEmojis.size();
		}
		List<EmojiItem> page = new ArrayList<EmojiItem>();
		page.addAll(allEmojis.subList(startIndex, endIndex));
		if (page.size() < pageSize) {
			for (int i = page.size(); i < pageSize; i++) {
				EmojiItem e = new EmojiItem();
				page.add(e);
			}
		}
		// After padding, this check always holds, so every page receives a delete key.
		if (page.size() == pageSize) {
			EmojiItem del = new EmojiItem();
			del.setResId(ResourceHelper.getInstance(context).getDrawableId(
					"face_del_ico_default"));
			page.add(del);
		}
		return page;
	}

	public class EmojiImageSpan extends ImageSpan {

		public EmojiImageSpan(Context context, Bitmap bitmap) {
			super(context, bitmap);

		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				FontMetricsInt fm) {
			// Reports the drawable's width and, when font metrics are requested, centres its
			// height around the text line. Example: a 60px drawable with a 40px font gives top 20
			// and bottom 40, so ascent becomes -40 and descent 20.
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			if (fm != null) {
				FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;

				// 这里设置前一半的空间是距离文本的顶部高度 和 后一半的空间为 高度
				int top = drHeight / 2 - fontHeight / 4;
				int bottom = drHeight / 2 + fontHeight / 4;

				// 下面就不同了，分别是设置文字上面和下面在fm里面
				fm.top = -bottom;
				fm.ascent = -bottom;
				fm.bottom = top;
				fm.descent = top;
			}
			return rect.right;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			Drawable d = getDrawable();
			canvas.save();
			// Centres the drawable within the line. Example: top 0, bottom 80 and a drawable
			// height of 60 give transY 10.
			int transY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
			canvas.translate(x, transY);
			d.draw(canvas);
			canvas.restore();
		}

	}

}
