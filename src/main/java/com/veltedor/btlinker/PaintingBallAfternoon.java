/*
 * Draws a fixed board on the screen: two rows of six text labels, a grid of white lines, and two
 * rows of 24 coloured ball markers whose colour codes are read from the shared static array
 * MainActivity.iCurBallColor at indices 48 to 95. Every coordinate and size is written for a
 * 1080x1920 reference screen and scaled to the real display on each draw. A single Paint is shared
 * by all drawing steps, so each step first sets the colour and stroke width it needs. Each marker
 * is drawn by calling GetCurBallColor for its array slot and then drawing the circle with the
 * resulting paint.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PaintingBallAfternoon extends View 
{
	/**
	 * Kept so onDraw can cast it to Activity and read the display size, so the view must be
	 * created with an Activity context.
	 */
	private Context context;
	/**
	 * One Paint reused for text, lines and circles; its colour and stroke width carry over between
	 * steps and between draws.
	 */
	private Paint  paint;
	
	public PaintingBallAfternoon(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor sets context and paint, which onDraw reads. Android's layout inflater
	 * calls this two-argument form when the view is declared in a layout XML file. STROKE style is
	 * what turns each circle in onDraw into a ring rather than a filled area.
	 */
	public PaintingBallAfternoon(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public PaintingBallAfternoon(Context context) 
	{
		super(context);
	}
	
	/**
	 * Maps a colour code to the shared paint's ARGB. Codes 0 to 3 give opaque colours, with 0
	 * giving black. Any other value, including negatives, sets alpha 0, so that marker's circle is
	 * drawn but cannot be seen.
	 */
	private void GetCurBallColor(int ballColor)
	{
		if (ballColor == 3)
			paint.setARGB(0xFF, 0xF5, 0xC4, 0x19);  //yellow ball
		else if (ballColor == 2)
			paint.setARGB(0xFF, 0x93, 0x63, 0xB9);
		else if (ballColor == 1)
			paint.setARGB(0xFF, 0x1E, 0x6B, 0xE3);  //blue ball
		else if (ballColor == 0)
			paint.setARGB(0xFF, 0x00, 0x00, 0x00);
		else
			paint.setARGB(0x00, 0x00, 0x00, 0x00);  //transparent ball
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// The scale comes from the whole display, not from this view's own width and height, so a
		// view smaller than the screen still uses full-screen scale.
		DisplayMetrics	dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int		 	screenWidth  = dm.widthPixels;
		int		 	screenHeight = dm.heightPixels;
		final float f_ScreenWidth    = screenWidth;
		final float f_ScreenHeight   = screenHeight;
		// Worked example on a 720x1280 screen: f_sWidth = 720/1080 ≈ 0.667, f_sHeight = 1280/1920
		// ≈ 0.667, and f_sSquare = 921600/2073600 ≈ 0.444. f_sSquare is an area ratio, so it
		// shrinks and grows faster than the two linear factors.
		final float f_sWidth   = f_ScreenWidth/1080;     //to adjust degerous of differ-mobile
		final float f_sHeight  = f_ScreenHeight/1920;    //to adjust degerous of differ-mobile
		final float f_sSquare  = (f_ScreenWidth * f_ScreenHeight)/(1080 * 1920); //to adjust degerous of differ-mobile
		
		// Resets the paint to white, because it may still hold the last marker colour from the
		// previous draw.
		paint.setARGB(255, 255, 255, 255);			
		
		// Sizes use the area factor and the (int) cast truncates. On the 720x1280 example, text
		// size is 48*0.444 ≈ 21.3, giving 21, and stroke width is 4*0.444 ≈ 1.78, giving 1.
		paint.setStrokeWidth((int)(4*f_sSquare));
		paint.setTextSize((int)(48*f_sSquare));
		
		// The y value of drawText is the text baseline, so these labels sit just above reference y
		// 72. The six x positions are 28, 178, 338, 498, 658 and 808 in reference pixels.
		canvas.drawText(" 1 2 - ", (int)(28*f_sWidth),  (int)(72*f_sHeight),paint);
		canvas.drawText(" 1 3 - ", (int)(178*f_sWidth), (int)(72*f_sHeight),paint);
		canvas.drawText(" 1 4 - ", (int)(338*f_sWidth), (int)(72*f_sHeight),paint);
		canvas.drawText(" 1 5 - ", (int)(498*f_sWidth), (int)(72*f_sHeight),paint);
		canvas.drawText(" 1 6 - ", (int)(658*f_sWidth), (int)(72*f_sHeight),paint);
		canvas.drawText(" 1 7 - ", (int)(808*f_sWidth), (int)(72*f_sHeight),paint);
		
		// The second label row uses the same six x positions at baseline y 272.
		canvas.drawText(" 1 8 - ", (int)(28*f_sWidth),  (int)(272*f_sHeight),paint);
		canvas.drawText(" 1 9 - ", (int)(178*f_sWidth), (int)(272*f_sHeight),paint);
		canvas.drawText(" 2 0 - ", (int)(338*f_sWidth), (int)(272*f_sHeight),paint);
		canvas.drawText(" 2 1 - ", (int)(498*f_sWidth), (int)(272*f_sHeight),paint);
		canvas.drawText(" 2 2 - ", (int)(658*f_sWidth), (int)(272*f_sHeight),paint);
		canvas.drawText(" 2 3 - ", (int)(808*f_sWidth), (int)(272*f_sHeight),paint);
		
		// A fixed 1.5 px width that does not scale, unlike the other sizes.
		paint.setStrokeWidth((float) (1.5));
		paint.setARGB(255, 255, 255, 255);	
		// Horizontal lines span the full screen width at reference y 1, 108, 216, 324 and 432,
		// which is 108 apart after the first.
		canvas.drawLine(0, (int)((1*f_sHeight)),  screenWidth, (int)((1*f_sHeight)),  paint); //top
		canvas.drawLine(0, (int)((108*f_sHeight)), screenWidth, (int)((108*f_sHeight)), paint);
		canvas.drawLine(0, (int)((216*f_sHeight)), screenWidth, (int)((216*f_sHeight)), paint);
		canvas.drawLine(0, (int)((324*f_sHeight)), screenWidth, (int)((324*f_sHeight)), paint);
		canvas.drawLine(0, (int)((432*f_sHeight)), screenWidth, (int)((432*f_sHeight)), paint);
		
		// Vertical lines run the full screen height at reference x 1, then 158 to 948 in steps of
		// 158. That makes seven lines, and the last one sits short of the 1080 reference edge.
		canvas.drawLine((int)((1*f_sWidth)),   0, (int)((1*f_sWidth)),   screenHeight, paint);  //left
		canvas.drawLine((int)((158*f_sWidth)), 0, (int)((158*f_sWidth)), screenHeight, paint);
		canvas.drawLine((int)((316*f_sWidth)), 0, (int)((316*f_sWidth)), screenHeight, paint);
		canvas.drawLine((int)((474*f_sWidth)), 0, (int)((474*f_sWidth)), screenHeight, paint);
		canvas.drawLine((int)((632*f_sWidth)), 0, (int)((632*f_sWidth)), screenHeight, paint);
		canvas.drawLine((int)((790*f_sWidth)), 0, (int)((790*f_sWidth)), screenHeight, paint);
		canvas.drawLine((int)((948*f_sWidth)), 0, (int)((948*f_sWidth)), screenHeight, paint); //right
		
		// The stroke is centred on the circle's path. With radius 8 and stroke width 16, the ring
		// covers from the centre out to radius 16, so each marker looks like a solid disc 32
		// reference pixels wide. On the 720x1280 example, the radius is (int)3.55 = 3 and the
		// stroke is (int)7.1 = 7.
		final int    innerCircle = (int) (8*f_sSquare);
		paint.setStrokeWidth((int)(16*f_sSquare));  //stroke line width
		
		// The first marker row is at reference y 155 and uses array slots 48 to 71, one slot per
		// circle in left-to-right order. Each GetCurBallColor call must come right before its
		// drawCircle, since the paint holds only one colour at a time.
		GetCurBallColor(MainActivity.iCurBallColor[48]);		
		// Neighbouring x positions are mostly 40 reference pixels apart, with a few gaps of 37 to
		// 39. For example, 136 to 173 is a gap of 37.
		canvas.drawCircle((int) (16*f_sWidth),  (int) (155*f_sHeight), innerCircle, paint);  //3rd1
		GetCurBallColor(MainActivity.iCurBallColor[49]);
		canvas.drawCircle((int) (56*f_sWidth),  (int) (155*f_sHeight), innerCircle, paint);  //3rd2
		GetCurBallColor(MainActivity.iCurBallColor[50]);
		canvas.drawCircle((int) (96*f_sWidth),  (int) (155*f_sHeight), innerCircle, paint);  //3rd3
		GetCurBallColor(MainActivity.iCurBallColor[51]);
		canvas.drawCircle((int) (136*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd4
		GetCurBallColor(MainActivity.iCurBallColor[52]);
		canvas.drawCircle((int) (173*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd5
		GetCurBallColor(MainActivity.iCurBallColor[53]);
		canvas.drawCircle((int) (213*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd6
		GetCurBallColor(MainActivity.iCurBallColor[54]);
		canvas.drawCircle((int) (253*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd7
		GetCurBallColor(MainActivity.iCurBallColor[55]);
		canvas.drawCircle((int) (293*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd8
		GetCurBallColor(MainActivity.iCurBallColor[56]);
		canvas.drawCircle((int) (332*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd9
		GetCurBallColor(MainActivity.iCurBallColor[57]);
		canvas.drawCircle((int) (372*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd10
		GetCurBallColor(MainActivity.iCurBallColor[58]);
		canvas.drawCircle((int) (412*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd11
		GetCurBallColor(MainActivity.iCurBallColor[59]);
		canvas.drawCircle((int) (452*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd12
        
		// Slots 60 to 71 continue the same row, from reference x 491 out to 929.
		GetCurBallColor(MainActivity.iCurBallColor[60]);
		canvas.drawCircle((int) (491*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd13
		GetCurBallColor(MainActivity.iCurBallColor[61]);
		canvas.drawCircle((int) (531*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd14
		GetCurBallColor(MainActivity.iCurBallColor[62]);
		canvas.drawCircle((int) (571*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd15
		GetCurBallColor(MainActivity.iCurBallColor[63]);
		canvas.drawCircle((int) (611*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd16
        GetCurBallColor(MainActivity.iCurBallColor[64]);
		canvas.drawCircle((int) (651*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd17
		GetCurBallColor(MainActivity.iCurBallColor[65]);
		canvas.drawCircle((int) (691*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd18
		GetCurBallColor(MainActivity.iCurBallColor[66]);
		canvas.drawCircle((int) (731*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd19
		GetCurBallColor(MainActivity.iCurBallColor[67]);
		canvas.drawCircle((int) (771*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd110
		GetCurBallColor(MainActivity.iCurBallColor[68]);
		canvas.drawCircle((int) (809*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd111
        GetCurBallColor(MainActivity.iCurBallColor[69]);
		canvas.drawCircle((int) (849*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd112
		GetCurBallColor(MainActivity.iCurBallColor[70]);
		canvas.drawCircle((int) (889*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd113
		GetCurBallColor(MainActivity.iCurBallColor[71]);
		canvas.drawCircle((int) (929*f_sWidth), (int) (155*f_sHeight), innerCircle, paint);  //3rd114
      
		// The second marker row is at reference y 350 and uses slots 72 to 95. It repeats the x
		// positions of the first row, so slot n here lines up under slot n-24.
		GetCurBallColor(MainActivity.iCurBallColor[72]);	
		canvas.drawCircle((int) (16*f_sWidth),  (int) (350*f_sHeight), innerCircle, paint);  //4th-1
		GetCurBallColor(MainActivity.iCurBallColor[73]);
		canvas.drawCircle((int) (56*f_sWidth),  (int) (350*f_sHeight), innerCircle, paint);  //4th-2
		GetCurBallColor(MainActivity.iCurBallColor[74]);
		canvas.drawCircle((int) (96*f_sWidth),  (int) (350*f_sHeight), innerCircle, paint);  //4th-3
		GetCurBallColor(MainActivity.iCurBallColor[75]);
		canvas.drawCircle((int) (136*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-4
		GetCurBallColor(MainActivity.iCurBallColor[76]);
		canvas.drawCircle((int) (173*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-5
		GetCurBallColor(MainActivity.iCurBallColor[77]);
		canvas.drawCircle((int) (213*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-6
		GetCurBallColor(MainActivity.iCurBallColor[78]);
		canvas.drawCircle((int) (253*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-7
		GetCurBallColor(MainActivity.iCurBallColor[79]);
		canvas.drawCircle((int) (293*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-8
		GetCurBallColor(MainActivity.iCurBallColor[80]);
		canvas.drawCircle((int) (332*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-9
		GetCurBallColor(MainActivity.iCurBallColor[81]);
		canvas.drawCircle((int) (372*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-10
		GetCurBallColor(MainActivity.iCurBallColor[82]);
		canvas.drawCircle((int) (412*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-11
		GetCurBallColor(MainActivity.iCurBallColor[83]);
		canvas.drawCircle((int) (452*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-12
        
		// Slots 84 to 95 finish the second row with the same right-half x positions as slots 60 to
		// 71.
		GetCurBallColor(MainActivity.iCurBallColor[84]);
		canvas.drawCircle((int) (491*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-13
		GetCurBallColor(MainActivity.iCurBallColor[85]);
		canvas.drawCircle((int) (531*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-14
		GetCurBallColor(MainActivity.iCurBallColor[86]);
		canvas.drawCircle((int) (571*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-15
		GetCurBallColor(MainActivity.iCurBallColor[87]);
		canvas.drawCircle((int) (611*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-16
        GetCurBallColor(MainActivity.iCurBallColor[88]);
		canvas.drawCircle((int) (651*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-17
		GetCurBallColor(MainActivity.iCurBallColor[89]);
		canvas.drawCircle((int) (691*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-18
		GetCurBallColor(MainActivity.iCurBallColor[90]);
		canvas.drawCircle((int) (731*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-19
		GetCurBallColor(MainActivity.iCurBallColor[91]);
		canvas.drawCircle((int) (771*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-110
		GetCurBallColor(MainActivity.iCurBallColor[92]);
		canvas.drawCircle((int) (809*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-111
        GetCurBallColor(MainActivity.iCurBallColor[93]);
		canvas.drawCircle((int) (849*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-112
		GetCurBallColor(MainActivity.iCurBallColor[94]);
		canvas.drawCircle((int) (889*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-113
		GetCurBallColor(MainActivity.iCurBallColor[95]);
		canvas.drawCircle((int) (929*f_sWidth), (int) (350*f_sHeight), innerCircle, paint);  //4th-114
				
		// The base View.onDraw draws nothing, so calling it after the custom drawing does not
		// cover anything already painted.
		super.onDraw(canvas);
	}
    
}
