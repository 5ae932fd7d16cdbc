/*
 * Draws a static board onto a View: twelve text labels, a grid of white lines, and 48 stroked
 * circles whose colours come from the shared static array MainActivity.iCurBallColor. All
 * positions and sizes are written for a 1080x1920 reference screen and scaled to the real display
 * on every draw. One Paint object is reused for every element, so each section sets its colour and
 * stroke width before drawing. The view needs an Activity as its Context, and indices 0 to 47 of
 * the colour array must exist whenever onDraw runs.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class PaintingBallMorning extends View {

    /**
     * Shared by every drawing step and by GetCurBallColor; its state carries over between steps,
     * so each step sets colour and width before it draws.
     */
    private Paint        paint;
    /**
     * Kept only so onDraw can cast it to Activity; a non-Activity context makes that cast throw
     * ClassCastException.
     */
    private Context      context;

    @Override
    protected void onDraw(Canvas canvas) {

        Log.e("yxx","morning ondraw");

        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int i_ScreenWidth = dm.widthPixels;
        int i_ScreenHeight = dm.heightPixels;

        //缩放比例
        float f_ScreenWidth = i_ScreenWidth;
        float f_ScreenHeight = i_ScreenHeight;
        // Linear factors against the reference layout, for example 720x1280 gives 720/1080 = 0.667
        // and 1280/1920 = 0.667.
        float f_sWidth = f_ScreenWidth / 1080.0f;
        float f_sHeight = f_ScreenHeight / 1920.0f;
        // The product of both factors, so it scales by area rather than linearly: at 720x1280 it
        // is 0.444, which turns text size 48 into (int)21.3 = 21, while 1440x2560 gives 1.78 and
        // size 85.
        float f_sSquare = f_ScreenWidth * f_ScreenHeight / (1080.0f * 1920.0f);

        //画文字
        paint.setARGB(255, 255, 255, 255);
        // The int casts truncate, so at 720x1280 the width 4*0.444 = 1.78 becomes 1. Because the
        // constructors set STROKE style, the text is drawn as outlines using this width.
        paint.setStrokeWidth((int)(4 * f_sSquare));
        paint.setTextSize((int)(48 * f_sSquare));
        // The y argument is the text baseline; the first row of labels sits at reference y 72,
        // above the line at 108.
        canvas.drawText(" 0 0 - ", (int)(28 * f_sWidth), (int)(72 * f_sHeight), paint);
        canvas.drawText(" 0 1 - ", (int)(178 * f_sWidth), (int)(72 * f_sHeight), paint);
        canvas.drawText(" 0 2 - ", (int)(338 * f_sWidth), (int)(72 * f_sHeight), paint);
        canvas.drawText(" 0 3 - ", (int)(498 * f_sWidth), (int)(72 * f_sHeight), paint);
        canvas.drawText(" 0 4 - ", (int)(658 * f_sWidth), (int)(72 * f_sHeight), paint);
        canvas.drawText(" 0 5 - ", (int)(808 * f_sWidth), (int)(72 * f_sHeight), paint);

        // The second row of labels uses the same x positions as the first, shifted down to
        // reference y 272.
        canvas.drawText(" 0 6 - ", (int)(28 * f_sWidth), (int)(272 * f_sHeight), paint);
        canvas.drawText(" 0 7 - ", (int)(178 * f_sWidth), (int)(272 * f_sHeight), paint);
        canvas.drawText(" 0 8 - ", (int)(338 * f_sWidth), (int)(272 * f_sHeight), paint);
        canvas.drawText(" 0 9 - ", (int)(498 * f_sWidth), (int)(272 * f_sHeight), paint);
        canvas.drawText(" 1 0 - ", (int)(658 * f_sWidth), (int)(272 * f_sHeight), paint);
        canvas.drawText(" 1 1 - ", (int)(808 * f_sWidth), (int)(272 * f_sHeight), paint);

        //画格子
        paint.setStrokeWidth((float)(1.5));
        paint.setARGB(255,255,255,255);
        // Horizontal lines sit 108 reference pixels apart, from 1 to 432, and span the full screen
        // width.
        canvas.drawLine(0, (int)(1*f_sHeight), i_ScreenWidth, (int)(1*f_sHeight), paint );// 上
        canvas.drawLine(0, (int)(108*f_sHeight), i_ScreenWidth, (int)(108*f_sHeight), paint );
        canvas.drawLine(0, (int)(216*f_sHeight), i_ScreenWidth, (int)(216*f_sHeight), paint );
        canvas.drawLine(0, (int)(324*f_sHeight), i_ScreenWidth, (int)(324*f_sHeight), paint );
        canvas.drawLine(0, (int)(432*f_sHeight), i_ScreenWidth, (int)(432*f_sHeight), paint );// 下
        // Vertical lines sit every 158 reference pixels, from 1 to 948, and span the full screen
        // height.
        canvas.drawLine((int)(1*f_sWidth), 0, (int)(1*f_sWidth), i_ScreenHeight, paint );// 左
        canvas.drawLine((int)(158*f_sWidth), 0, (int)(158*f_sWidth), i_ScreenHeight, paint );
        canvas.drawLine((int)(316*f_sWidth), 0, (int)(316*f_sWidth), i_ScreenHeight, paint );
        canvas.drawLine((int)(474*f_sWidth), 0, (int)(474*f_sWidth), i_ScreenHeight, paint );
        canvas.drawLine((int)(632*f_sWidth), 0, (int)(632*f_sWidth), i_ScreenHeight, paint );
        canvas.drawLine((int)(790*f_sWidth), 0, (int)(790*f_sWidth), i_ScreenHeight, paint );
        canvas.drawLine((int)(948*f_sWidth), 0, (int)(948*f_sWidth), i_ScreenHeight, paint );// 右

        //画球
        int iSize = (int)(8 * f_sSquare);
        paint.setStrokeWidth((int)(16 * f_sSquare));

        // Each colour call must come right before its drawCircle, since it only changes the shared
        // paint. Any index past the array's length throws ArrayIndexOutOfBoundsException.
        GetCurBallColor(MainActivity.iCurBallColor[0]);
        canvas.drawCircle((int)(16 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[1]);
        canvas.drawCircle((int)(56 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[2]);
        canvas.drawCircle((int)(96 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[3]);
        canvas.drawCircle((int)(136 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[4]);
        canvas.drawCircle((int)(173 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[5]);
        canvas.drawCircle((int)(213 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[6]);
        canvas.drawCircle((int)(253 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[7]);
        canvas.drawCircle((int)(293 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[8]);
        canvas.drawCircle((int) (332 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[9]);
        canvas.drawCircle((int) (372 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[10]);
        canvas.drawCircle((int) (412 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[11]);
        canvas.drawCircle((int) (452 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);

        // Indices 12 to 23 continue the same row across the right half, from x 491 to 929.
        GetCurBallColor(MainActivity.iCurBallColor[12]);
        canvas.drawCircle((int) (491 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[13]);
        canvas.drawCircle((int) (531 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[14]);
        canvas.drawCircle((int) (571 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[15]);
        canvas.drawCircle((int) (611 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[16]);
        canvas.drawCircle((int) (651 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[17]);
        canvas.drawCircle((int) (691 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[18]);
        canvas.drawCircle((int) (731 * f_sWidth), (int) (155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[19]);
        canvas.drawCircle((int)(771 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[20]);
        canvas.drawCircle((int)(809 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[21]);
        canvas.drawCircle((int)(849 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[22]);
        canvas.drawCircle((int)(889 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[23]);
        canvas.drawCircle((int)(929 * f_sWidth), (int)(155 * f_sHeight), iSize, paint);

        GetCurBallColor(MainActivity.iCurBallColor[24]);
        canvas.drawCircle((int)(16 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[25]);
        canvas.drawCircle((int)(56 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[26]);
        canvas.drawCircle((int)(96 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[27]);
        canvas.drawCircle((int)(136 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[28]);
        canvas.drawCircle((int)(173 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[29]);
        canvas.drawCircle((int)(213 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[30]);
        canvas.drawCircle((int)(253 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[31]);
        canvas.drawCircle((int)(293 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[32]);
        canvas.drawCircle((int)(332 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[33]);
        canvas.drawCircle((int)(372 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[34]);
        canvas.drawCircle((int)(412 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[35]);
        canvas.drawCircle((int)(452 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);

        GetCurBallColor(MainActivity.iCurBallColor[36]);
        canvas.drawCircle((int)(491 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[37]);
        canvas.drawCircle((int)(531 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[38]);
        canvas.drawCircle((int)(571 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[39]);
        canvas.drawCircle((int)(611 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[40]);
        canvas.drawCircle((int)(651 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[41]);
        canvas.drawCircle((int)(691 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[42]);
        canvas.drawCircle((int)(731 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[43]);
        canvas.drawCircle((int)(771 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[44]);
        canvas.drawCircle((int)(809 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[45]);
        canvas.drawCircle((int)(849 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[46]);
        canvas.drawCircle((int)(889 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);
        GetCurBallColor(MainActivity.iCurBallColor[47]);
        canvas.drawCircle((int)(929 * f_sWidth), (int)(350 * f_sHeight), iSize, paint);

        // The base call comes after the custom drawing, so anything it paints would land on top of
        // the board.
        super.onDraw(canvas);
    }

    /**
     * All three constructors do the same setup: they store the context and build an anti-aliased
     * STROKE paint. The variants cover inflation from XML with or without a default style, and
     * creation from code.
     */
    public PaintingBallMorning(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public PaintingBallMorning(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);// 设置空心
    }

    public PaintingBallMorning(Context context){
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Maps a colour code onto the shared paint: 3, 2, 1 and 0 give opaque colours, and 0 is black
     * rather than empty. Any other value, such as -1 or 4, sets alpha 0, so the circle is still
     * drawn but shows nothing.
     */
    private void GetCurBallColor(int ballColor){
        if(ballColor == 3){
            paint.setARGB(255,245,196,25);
        }else if(ballColor == 2){
            paint.setARGB(255,147,99,185);
        }else if(ballColor == 1){
            paint.setARGB(255,30,107,227);
        }else if(ballColor == 0){
            paint.setARGB(255,0,0,0);
        }else{
            paint.setARGB(0,0,0,0);
        }
    }

}
