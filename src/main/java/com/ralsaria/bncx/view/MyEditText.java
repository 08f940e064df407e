/*
 * An EditText that draws a hairline underline in the regist_text color beneath its normal content.
 * For a 200x40 view the line runs from (0, 39) to (199, 39).
 */
package com.ralsaria.bncx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralsaria.bncx.R;

/**
 * 自定义输入框
 */

public class MyEditText extends EditText {
    private Paint mPaint=new Paint();//初始化画笔
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);//空心
        mPaint.setColor(context.getResources().getColor(R.color.regist_text));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
