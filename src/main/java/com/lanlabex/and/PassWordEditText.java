package com.lanlabex.and;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支付密码输入框：6 个格子，每输入一位显示一个圆点，输满 6 位回调 passwordFull
 */
public class PassWordEditText extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private PasswordFullListener passwordFullListener;

    public PassWordEditText(Context context) {
        this(context, null);
    }

    public PassWordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PassWordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.BLACK);
        // No background and no cursor, so only the cells drawn in onDraw show.
        setBackground(null);
        setCursorVisible(false);
    }

    public void setOnPasswordFullListener(PasswordFullListener listener) {
        passwordFullListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 只画格子和圆点，不画输入的数字
        float half = borderPaint.getStrokeWidth() / 2;
        // With a width of 301 px and a 1 px stroke, half is 0.5 and each cell is (301 - 1) / 6 =
        // 50 px.
        float cell = (getWidth() - 2 * half) / PASSWORD_LENGTH;
        float height = getHeight() - 2 * half;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRect(rect, borderPaint);
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            canvas.drawLine(half + cell * i, half, half + cell * i, half + height, borderPaint);
        }
        int length = getText() == null ? 0 : getText().length();
        // The dot radius is a sixth of the cell's shorter side. A 50 × 40 cell gives a radius of
        // about 6.7 px.
        float radius = Math.min(cell, height) / 6;
        // At most 6 dots are drawn, even if the text is longer, since no length limit is set here.
        for (int i = 0; i < length && i < PASSWORD_LENGTH; i++) {
            canvas.drawCircle(half + cell * i + cell / 2, half + height / 2, radius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
        // With no listener the view only redraws.
        if (passwordFullListener == null) {
            return;
        }
        // passwordChanged always comes before passwordFull for the same text.
        passwordFullListener.passwordChanged(text.toString());
        // This fires each time the length becomes exactly 6, including after a delete and retype.
        // Text longer than 6 does not fire it.
        if (text.length() == PASSWORD_LENGTH) {
            passwordFullListener.passwordFull(text.toString());
        }
    }

    public interface PasswordFullListener {
        /** 输满 6 位 */
        void passwordFull(String text);

        /** 密码改变 */
        void passwordChanged(String password);
    }
}
