/*
 * Blocking loading overlay built by create(msg), which must be called before show because the
 * constructor sets no content. create inflates the tips layout and sets the message. It starts a
 * linearly interpolated rotation on one image and a frame animation on another, then fills the
 * screen with a translucent dark layer over a transparent window. The dialog cannot be cancelled
 * by touch or by the back key, so callers must dismiss it themselves.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsadex.crm.R;

/**
 * 等待加载图标框
 * 
 *
 */
public class WaitDialog extends Dialog {
    private TextView tipTiew;
    private Animation rotateAnimation;
    private AnimationDrawable animationDrawable;
    private ImageView load_img, loading;
    private Context context;

	public WaitDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    public void create(String msg) {
        View layout = View.inflate(context, R.layout.tips, null);
        // An alpha of 40 out of 255 gives a light black tint behind the loader.
        layout.setBackgroundColor(Color.argb(40, 0, 0, 0));
        tipTiew = (TextView) layout.findViewById(R.id.load_text);
        tipTiew.setText(msg);
        load_img = (ImageView) layout.findViewById(R.id.load_img);
        rotateAnimation = AnimationUtils.loadAnimation(context,
                R.anim.xuanzhuan);
        LinearInterpolator lin = new LinearInterpolator();
        // Linear interpolation keeps the spin at a constant speed, with no easing at the start of
        // each loop.
        rotateAnimation.setInterpolator(lin);

        loading = (ImageView) layout.findViewById(R.id.loading);
        // The cast requires the drawable of the loading image to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) loading.getDrawable();

        load_img.startAnimation(rotateAnimation);
        animationDrawable.start();

        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //屏蔽返回键和搜索键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back and search; any other key returns false and gets
                // default handling.
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
    }
}
