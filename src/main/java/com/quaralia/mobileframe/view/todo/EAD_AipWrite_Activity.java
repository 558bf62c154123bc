/*
 * Screen for handwritten sign-off that turns each handwritten character into a small image shown
 * inline in a read-only text box. Once layout has run, ll_content's height sizes contentLayout1 as
 * a square, and on the first draw a DJContentView pad of that size is created there with myHandler
 * attached. When the pad sends message 1, the handler stores the pad's node data, appends a
 * 100x100 snapshot to the text box and clears the pad. The space, newline, undo and clear buttons
 * edit the list and the text together, and confirm returns the list to the caller.
 */
package com.quaralia.mobileframe.view.todo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.util.ArrayList;

/**
 * AIP手写签批
 */
public class EAD_AipWrite_Activity extends EpointPhoneActivity5 {

	private Button b_queding, b_quxiao, b_qingkong, button_chexiao, button_kongge, button_center;
	private LinearLayout contentLayout1;
	private LinearLayout ll_content;
	/** 手写区域 */
	private DJContentView contentView1;
	/**
	 * Height of ll_content after layout, used as both sides of the square writing pad.
	 */
	private int length;
	private EditText text;
	private Context context;
	// 记录手写状态
	private boolean canGethand1 = false;
	private boolean canGethand2 = false;
	private static int penRed = 255, penGreen = 0, penBlue = 0, penWidth = 5;
	private boolean isListener1 = true;
	private boolean isListener2 = true;
	/**
	 * One entry per item in the text box, in the same order: the pad's node string for a written
	 * character, "-1" for a space image and "-2" for a line break. Undo relies on this order
	 * matching the text exactly.
	 */
	private ArrayList<String> handdatas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_aipwrite_activity);
		setTopbarTitle("AIP手写签批");

		context = this;
		Bitmap backgrond = BitmapFactory.decodeResource(getResources(), R.drawable.img_aipwrite_txtbg);
		ll_content = (LinearLayout) this.findViewById(R.id.ll_content);
		contentLayout1 = (LinearLayout) findViewById(R.id.contentLayout1);

		ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the square sizing is applied only once.
				ll_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				length = ll_content.getHeight();
				contentLayout1.setLayoutParams(new LinearLayout.LayoutParams(length, length));

			}
		});
		contentLayout1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// onPreDraw runs before every draw, so this flag makes the pad get created and
				// added only once, using the length set by the global-layout callback.
				if (isListener1) {
					contentView1 = new DJContentView(context, true, length, length, 0, true, backgrond);
					contentLayout1.addView(contentView1);
					// 设置消息处理器
					contentView1.setMyhandler(myHandler);
					contentView1.setViewNo(1);
					contentView1.setPenProp(30, 0); // 设置笔的颜色和画笔的粗细程度
					isListener1 = false;
				}

				// Returning true lets the current draw go ahead.
				return true;

			}

		});
		b_queding = (Button) findViewById(R.id.queding);
		b_quxiao = (Button) findViewById(R.id.quxiao);
		b_qingkong = (Button) findViewById(R.id.qingkong);
		button_chexiao = (Button) findViewById(R.id.chexiao);
		button_kongge = (Button) findViewById(R.id.kongge);
		button_center = (Button) findViewById(R.id.enterB);
		text = (EditText) findViewById(R.id.showHand);
		text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the user from typing or moving the cursor, which
				// would break the match between the text and handdatas.
				return true;
			}

		});
		// 隐藏键盘
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 撤销
		button_chexiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable textshow = text.getText();
				if (handdatas.size() > 0) {
					// 换行占两个字符，手写和空格的图片占四个字符
					int len = "-2".equals(handdatas.remove(handdatas.size() - 1)) ? 2 : 4;
					textshow.delete(text.length() - len, text.length());
				}
			}
		});

		// 确定
		b_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(EAD_AipWrite_Activity.this, EAD_TodoDetail_Activity.class);
				Bundle bundle = new Bundle();
				// 传递手写签批的数据至上个activity
				bundle.putStringArrayList("writeDataList", handdatas);
				data.putExtras(bundle);
				EAD_AipWrite_Activity.this.setResult(1, data);
				contentView1.disposeResource();
				EAD_AipWrite_Activity.this.finish();
			}
		});
		b_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(EAD_AipWrite_Activity.this, EAD_TodoDetail_Activity.class);
				EAD_AipWrite_Activity.this.setResult(2, data);
				contentView1.disposeResource();
				EAD_AipWrite_Activity.this.finish();
			}
		});

		b_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pad, list and text are cleared together so they stay matched.
				contentView1.undoAll(true);
				handdatas.clear();
				text.setText("");
			}
		});
		// 空格
		button_kongge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bm = contentView1.getSpacebar(50);
				// The "-1" entry is added only when an image is actually inserted, so every entry
				// keeps its four characters.
				if (bm != null) {
					handdatas.add("-1");
					BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
					insertPicutreToEditText(bd);
				}
			}
		});
		// 换行
		button_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A line break is two characters, which is why undo deletes 2 for "-2".
				text.append("\r\n");
				handdatas.add("-2");
			}
		});

	}

	/**
	 * 设置消息处理器
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 from the pad means a character is ready; any other code is ignored.
			case 1:
				String nodevalue = contentView1.getNodes(); // 获得view代表的数据
				Bitmap bm = contentView1.getcurrSmallBitmap(100, 100);
				// Without a snapshot the node data is not stored and the pad is not cleared.
				if (bm != null) {
					handdatas.add(nodevalue); // 存入手写数据
					BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
					insertPicutreToEditText(bd);

					// Clears the pad so the next character starts on an empty area.
					contentView1.undoAll(true);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * 将手写信息放入编辑框
	 * @param drawable 图片文件
	 */
	private void insertPicutreToEditText(Drawable drawable) {
		// Bounds must be set or the ImageSpan has no size to draw; the bitmap's own size is used.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		// The image is laid over the four characters "hand", so each written character or space
		// adds 4 to the text length.
		SpannableString spannable = new SpannableString("hand");
		spannable.setSpan(span, 0, "hand".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		text.append(spannable);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: at density 2.0, 10.3 dp gives 20.6 + 0.5
		// = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 25 px at density 2.0 gives 12.5 + 0.5 = 13 dp.
		return (int) (pxValue / scale + 0.5f);
	}

}
